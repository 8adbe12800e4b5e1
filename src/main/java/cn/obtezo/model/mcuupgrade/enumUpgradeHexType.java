/*
 * Two kinds of hex file: system and bootloader.
 */
package cn.obtezo.model.mcuupgrade;

enum enumUpgradeHexType {
	enumUpgradeHexTypeSystem, enumUpgradeHexTypeBootloader
}
