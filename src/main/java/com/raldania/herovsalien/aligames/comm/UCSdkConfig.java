package com.raldania.herovsalien.aligames.comm;

/**
 * 游戏相关的初始化配置
 */
public class UCSdkConfig {

	/**
	 * 阿里九游后台申请的游戏ID
	 */
	public static final int gameId = 1101778;
}
