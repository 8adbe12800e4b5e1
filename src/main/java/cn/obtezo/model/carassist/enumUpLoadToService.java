/*
 * Four constants at ordinals 0 to 3, then Max at ordinal 4.
 */
package cn.obtezo.model.carassist;

enum enumUpLoadToService {
	enumUpLoadToServiceAgencyCode,
	enumUpLoadToServiceModuleCode,

	enumUpLoadToServiceModuleVersion,
	enumUpLoadToServiceLocation,

	enumUpLoadToServiceMax
}
