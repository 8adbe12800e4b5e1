package cn.obtezo.database;

import cn.obtezo.carassist.ObtezoApplication;

public class DAOFactory {
	private static DAOFactory instance;
	private OBDDAO obdDao;

	public static synchronized DAOFactory getInstance() {
		if (instance == null)
			instance = new DAOFactory();
		return instance;
	}

	/** The fault-code table, or null before the application is up. */
	public synchronized OBDDAO getOBDDao() {
		if (obdDao == null && ObtezoApplication.getInstance() != null)
			obdDao = new OBDDAO(ObtezoApplication.getInstance());
		return obdDao;
	}
}
