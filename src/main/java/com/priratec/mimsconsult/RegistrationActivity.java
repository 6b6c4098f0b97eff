/*
 * Runs the sign-up form. onCreate starts ReferenceDataLoader with the three list fields to fill,
 * then fills the three pickers once the progress dialog is dismissed. register checks the email
 * and password, shows its own progress dialog, and sends fourteen values in a fixed order to
 * RegisterUserTask. onResult closes that dialog, then either confirms the account and moves on to
 * the login screen, or shows an error dialog with the returned status.
 */
package com.priratec.mimsconsult;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.RegisterUserTask;
import com.priratec.mimsconsult.services.TaskCallback;
import com.priratec.mimsconsult.utils.ActionBar;
import com.priratec.mimsconsult.utils.ErrorDialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;

/**
 * The sign-up form. Its job title, specialty and country pickers are filled by ReferenceDataLoader
 * (the account service's lists and the bundled countries.json); Register sends the form through
 * RegisterUserTask, and a created account goes on to the login screen.
 */
public class RegistrationActivity extends AbstractActivity implements TaskCallback {

	/**
	 * Holds the loader's dialog first, and after register() holds the registration dialog.
	 */
	ProgressDialog progressDialog;

	/**
	 * Shared with ReferenceDataLoader, which fills them in the background. They are read only
	 * after the dialog is dismissed.
	 */
	private final ArrayList jobTitles = new ArrayList();
	private final ArrayList specialities = new ArrayList();
	private final ArrayList countries = new ArrayList();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_layout);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(R.string.registration_title);
		actionBar.setHomeAction(new RegistrationBackAction(this));

		new ReferenceDataLoader(this, jobTitles, specialities, countries).execute();
		// The loader fills the lists in the background and closes its dialog when done.
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				setChoices(R.id.spJob, jobTitles);
				setChoices(R.id.spSpeciality, specialities);
				setChoices(R.id.spCountry, countries);
			}
		});

		findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
	}

	/** The picker shows each choice once, in the order received. */
	private void setChoices(int spinnerId, ArrayList choices) {
		// LinkedHashSet drops repeats and keeps first-seen order; for example, ["A", "B", "A"]
		// shows as ["A", "B"].
		ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, new ArrayList(new LinkedHashSet(choices)));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		((Spinner) findViewById(spinnerId)).setAdapter(adapter);
	}

	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString();
	}

	private String choice(int id) {
		Object selected = ((Spinner) findViewById(id)).getSelectedItem();
		// An empty picker has no selection, which is sent as an empty string.
		return selected == null ? "" : selected.toString();
	}

	private void register() {
		// The email is trimmed before the check but the password is not. An email of only spaces
		// is rejected, while a password of only spaces passes.
		if (text(R.id.etEmail).trim().length() == 0 || text(R.id.etPassword).length() == 0) {
			dialogHelper.showAlertDialog(this, getString(R.string.registration_title), getString(R.string.str_registration_required), false);
			return;
		}
		// This replaces the loader's dialog in the same field, so onResult dismisses this one.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.str_please_wait));
		progressDialog.setCancelable(false);
		progressDialog.show();
		// The fourteen values are positional: the practising box is sent as "1" or "0", and the
		// package name and ANDROID_ID go last.
		new RegisterUserTask(this).execute(new String[] { text(R.id.etEmail), text(R.id.etPassword), text(R.id.etTitle),
				text(R.id.etFirstName), text(R.id.etSurname), choice(R.id.spJob), choice(R.id.spSpeciality), text(R.id.etSubSpeciality),
				((CheckBox) findViewById(R.id.cbPracticing)).isChecked() ? "1" : "0", text(R.id.etMobile), choice(R.id.spCountry),
				text(R.id.etAddress), getPackageName(), Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID) });
	}

	@Override
	public void onResult(HashMap result, ApiRequest type) {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		// The dialog is dismissed first, so replies of any other request type still close it
		// before being ignored.
		if (type != ApiRequest.REGISTER_NEW_USER)
			return;
		// The status is compared as text, and calling equals on the literal also handles a null
		// status.
		if ("200".equals(result.get("RESPONSE_STATUS"))) {
			new AlertDialog.Builder(this).setTitle(R.string.registration_title).setMessage(R.string.str_registration_done)
					.setCancelable(false).setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// CLEAR_TOP brings an existing login screen to the front and removes
							// the screens above it.
							startActivity(new Intent(getApplicationContext(), LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
							finish();
						}
					}).show();
		} else {
			// The raw status goes to the error dialog helper.
			ErrorDialogHelper.showErrorDialog(this, (String) result.get("RESPONSE_STATUS"), 3);
		}
	}
}
