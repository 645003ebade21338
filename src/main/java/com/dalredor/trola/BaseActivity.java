package com.dalredor.trola;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Base of the app's screens: alert dialogs and the options menu, which is shown only when the
 * subclass passes true.
 */
public class BaseActivity extends Activity {
	/** Request code for the screens started for a result. */
	protected int CHOOSE_EL = 0;
	private final boolean showMenu;

	public BaseActivity(boolean showMenu) {
		this.showMenu = showMenu;
	}

	/** A dialog with the message and an OK button that closes it. */
	public static AlertDialog.Builder getAlertDialogBuilder(String message, Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return builder;
	}

	public static void displayAlert(String message, Context context) {
		getAlertDialogBuilder(message, context).create().show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (!showMenu) {
			return false;
		}
		getMenuInflater().inflate(R.layout.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Class<?> target;
		switch (item.getItemId()) {
		case R.id.menukarta:
			target = KartaPostaje.class;
			break;
		case R.id.menushema:
			target = Shema.class;
			break;
		case R.id.menulinije:
			target = VozniRedList.class;
			break;
		case R.id.menunastavitve:
			target = Nastavitve.class;
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		startActivity(new Intent(this, target));
		return true;
	}
}
