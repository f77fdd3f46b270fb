/*
 * Application subclass of FGApplication whose initTPParams override does nothing.
 */
package com.raldania.herovsalien.aligames.comm;

import com.velritec.fgsdk.ui.FGApplication;

public class MyApplication extends FGApplication {
	@Override
	protected void initTPParams() {
	}
}
