/*
 * Shows the teams as a sectioned list grouped by ringtone state (installed, installing, not
 * installed, not owned) and lets the user install, reinstall, set or cancel a team ringtone
 * through dialogs. The state lives in two preference strings of pipe-delimited team ids read
 * through preferenceManager, and rebuildSectionedAdapter rebuilds the sections from them. Tapping
 * an item stores the team in _dialogTeam and then shows a dialog by integer id, so each dialog
 * builder reads that field. An install runs in RingtoneInstallTask, which posts a JSON request,
 * downloads the returned URL to a private file and hands it to Utility. Each change to either
 * preference key calls rebuildTeamList through the change listener.
 */
package valrarix._syvavo.market;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import valrarix._syvavo.SectionedAdapter;
import valrarix._syvavo.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base activity that adds ringtone sections and dialogs to TeamPickerActivity and listens
 * to shared preference changes so the list follows the install state.
 */
public abstract class RingtonePickerActivity extends TeamPickerActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Used both to build ringtone file names and to prefix the team name in user-facing messages,
	 * so the file checks and the install path must use the same prefix.
	 */
	private static final String RINGTONE_PREFIX = "NHL - ";

	// Dialog Tags
	private static final int DIALOG_INSTALL_RINGTONE = 5;
	/**
	 * Ids 2 and 4, which the not-owned section shows, go to super.onCreateDialog through the
	 * default branch, so these ids must stay clear of them.
	 */
	private static final int DIALOG_INSTALLATION_ERROR = 6;
	private static final int DIALOG_SET_RINGTONE = 7;
	private static final int DIALOG_SET_RINGTONE_ERROR = 8;
	private static final int DIALOG_CANCEL_INSTALLATION = 9;

	// Syvavo installation parameters
	private static final String SYVAVO_RINGTONE_URL = "https://ringtones.example/Order/delivery.php";
	/**
	 * Sent as "operationid" in every install request body.
	 */
	private static final int SYVAVO_OPERATION_ID = 3531;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so any inherited setup that reads mode during creation
		// already sees 2.
		mode = 2;
		super.onCreate(savedInstanceState);

		// The activity receives preference callbacks from here on, and onSharedPreferenceChanged
		// turns changes to the two ringtone keys into list rebuilds.
		preferenceManager.registerSharedPreferencesListener(this);
	}


	@Override
	protected void rebuildSectionedAdapter() {
		// The four buckets become the sections in this order, and an empty bucket produces no
		// section.
		ArrayList<Team> teamsInstalled = new ArrayList<Team>();
		ArrayList<Team> teamsInstalling = new ArrayList<Team>();
		ArrayList<Team> teamsUnlocked = new ArrayList<Team>();
		ArrayList<Team> teamsLocked = new ArrayList<Team>();
		// Section headers inflate a fresh view each time and put the caption into the view found
		// by the runtime id name "text", skipping it if the layout has none.
		sectionedAdapter = new SectionedAdapter() {
			@Override
			protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View v = vi.inflate(getTeamHeaderLayoutID(), null);

				TextView label = (TextView) v.findViewById(getResources().getIdentifier("text", "id", getPackageName()));
				if (label != null) {
					label.setText(caption);
				}

				return v;
			}
		};

		File ringtoneFolderParent;
		String _installedRingtones;
		String _installingRingtones;
		String delimitedTeam;

		// Build the lists of installed, unlocked, and locked teams
		boolean addLocked = false;
		// Membership is a substring test on "|id|". For example, an installed string "|bos||mtl|"
		// contains "|mtl|", while an id "ab" is not matched inside "|cab|" because of the
		// delimiters.
		for (Team t : teamList) {
			if (isTeamUnlocked(t)) {
				// Team is unlocked, see if it is installed
				delimitedTeam = getDelimitedTeamString(t.getId());
				// Both strings are read again for each team, so a removal written below is seen by
				// later iterations.
				_installingRingtones = preferenceManager.getInstallingRingtones();
				_installedRingtones = preferenceManager.getInstalledRingtones();
				if (_installingRingtones.contains(delimitedTeam)) {
					// Installing
					teamsInstalling.add(t);
				} else if (_installedRingtones.contains(delimitedTeam)) {
					// Check to ensure it actually exists
					boolean exists = false;
					// Before Froyo the external storage root is checked. Later versions check the
					// public ringtones directory with its name lowercased.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
						ringtoneFolderParent = Environment.getExternalStorageDirectory();
					} else {
						ringtoneFolderParent = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES.toLowerCase(Locale.ENGLISH));
					}
					// If the folder is missing or not a directory, exists stays false and the team
					// is treated as not installed.
					if (ringtoneFolderParent.exists() && ringtoneFolderParent.isDirectory()) {
						File ringtone = new File(ringtoneFolderParent, getRingtoneFilename(t));
						if (ringtone.exists()) {
							exists = true;
						}
					}

					// If the ringtone exists, add it to the installed list
					if (exists) {
						teamsInstalled.add(t);
					} else {
						// Remove it from the list of installed tags
						_installedRingtones = _installedRingtones.replace(delimitedTeam, "");
						preferenceManager.setInstalledRingtones(_installedRingtones);

						if (isTeamUnlocked(t)) {
							teamsUnlocked.add(t);
						} else {
							teamsLocked.add(t);
						}
					}
				} else {
					// Unlocked
					teamsUnlocked.add(t);
				}
			} else {
				// This flag only becomes true when at least one team is locked, so the not-owned
				// section appears only when it has entries.
				addLocked = true;
				teamsLocked.add(t);
			}
		}

		// Add the found sections to the adapter
		if (teamsInstalled.size() > 0) {
			sectionedAdapter.addSection(getString(getResources().getIdentifier("pref_ringtone_installed", "string", getPackageName())), new PurchaseableRingtoneAdapter(this, getTeamLockedLayoutID(), teamsInstalled),
					new SectionedAdapter.OnSectionedAdapterItemClickListener() {
						@Override
						public void onSectionedAdapterItemClick(AdapterView<?> parent, View view, Adapter adapter, int sectionPosition, int itemPosition, long id) {
							Team team = (Team) adapter.getItem(itemPosition);
							if (team != null) {
								_dialogTeam = team;
								// Removing the managed dialog before showing it forces
								// onCreateDialog to run again, so the dialog is built for the
								// newly stored _dialogTeam and not reused from a cached instance.
								removeDialog(DIALOG_SET_RINGTONE);
								showDialog(DIALOG_SET_RINGTONE);
							}
						}
					});
		}
		if (teamsInstalling.size() > 0) {
			sectionedAdapter.addSection(getString(getResources().getIdentifier("pref_ringtone_installing", "string", getPackageName())), new PurchaseableRingtoneAdapter(this, getTeamLockedLayoutID(), teamsInstalling),
					new SectionedAdapter.OnSectionedAdapterItemClickListener() {
						@Override
						public void onSectionedAdapterItemClick(AdapterView<?> parent, View view, Adapter adapter, int sectionPosition, int itemPosition, long id) {
							Team team = (Team) adapter.getItem(itemPosition);
							if (team != null) {
								_dialogTeam = team;
								removeDialog(DIALOG_CANCEL_INSTALLATION);
								showDialog(DIALOG_CANCEL_INSTALLATION);
							}
						}
					});
		}
		if (teamsUnlocked.size() > 0) {
			sectionedAdapter.addSection(getString(getResources().getIdentifier("pref_ringtone_notinstalled", "string", getPackageName())), new PurchaseableRingtoneAdapter(this, getTeamLockedLayoutID(), teamsUnlocked),
					new SectionedAdapter.OnSectionedAdapterItemClickListener() {
						@Override
						public void onSectionedAdapterItemClick(AdapterView<?> parent, View view, Adapter adapter, int sectionPosition, int itemPosition, long id) {
							Team team = (Team) adapter.getItem(itemPosition);
							if (team != null) {
								_dialogTeam = team;
								removeDialog(DIALOG_INSTALL_RINGTONE);
								showDialog(DIALOG_INSTALL_RINGTONE);
							}
						}
					});
		}
		if (addLocked) {
			sectionedAdapter.addSection(getString(getResources().getIdentifier("pref_ringtone_notowned", "string", getPackageName())), new PurchaseableRingtoneAdapter(this, getTeamLockedLayoutID(), teamsLocked),
					new SectionedAdapter.OnSectionedAdapterItemClickListener() {

						@Override
						public void onSectionedAdapterItemClick(AdapterView<?> parent, View view, Adapter adapter, int sectionPosition, int itemPosition, long id) {
							Team team = (Team) adapter.getItem(itemPosition);
							if (team != null) {
								// With market support, the unlock-all item is bought directly. A
								// single team ringtone can be bought only once both its
								// wallpaper2013 and widgetron items are unlocked; otherwise
								// inherited dialog 4 is shown for that team. Without market
								// support, inherited dialog 2 is shown.
								if (marketSupported) {
									if (team.getId().contentEquals(getMarketInfo().getUnlockAllKey())) {
										attemptPurchase(team.getId());
									} else {
										if (team.wallpaper2013Unlocked() && team.widgetronUnlocked()) {
											attemptPurchase(team.getRingtoneItemId());
										} else {
											_dialogTeam = team;
											showDialog(4);
										}
									}
								} else {
									showDialog(2);
								}
							}
						}
					});
		}

	}


	@Override
	protected Dialog onCreateDialog(int id) {
		// Each builder below returns null when _dialogTeam is null, and any id not handled here
		// goes to the parent activity.
		Dialog d = null;
		switch (id) {
			case DIALOG_INSTALL_RINGTONE:
				d = createInstallDialog();
				break;

			case DIALOG_INSTALLATION_ERROR:
				d = createDialog(getResources().getIdentifier("install_failed_dialog_title", "string", getPackageName()), getResources().getIdentifier("install_failed_dialog_message", "string", getPackageName()));
				break;

			case DIALOG_SET_RINGTONE:
				d = createSetRingtoneDialog();
				break;

			case DIALOG_SET_RINGTONE_ERROR:
				d = createDialog(getResources().getIdentifier("setringtone_failed_dialog_title", "string", getPackageName()), getResources().getIdentifier("setringtone_failed_dialog_message", "string", getPackageName()));
				break;

			case DIALOG_CANCEL_INSTALLATION:
				d = createCancelInstallDialog();
				break;

			default:
				d = super.onCreateDialog(id);
				break;
		}

		return d;
	}


	/**
	 * Builds the install prompt, switching to reinstall wording when the team's delimited id is
	 * already in the installed string, and to telephony-free wording when the device has no
	 * telephony feature.
	 */
	private Dialog createInstallDialog() {
		AlertDialog dialog;

		boolean isReinstall = false;
		String _installedRingtones = preferenceManager.getInstalledRingtones();
		if (_dialogTeam != null && _installedRingtones.contains(getDelimitedTeamString(_dialogTeam.getId()))) {
			isReinstall = true;
		}

		if (_dialogTeam == null) {
			dialog = null;
		} else {
			String message;
			if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
				message = getString((isReinstall) ? getResources().getIdentifier("reinstall_dialog_message", "string", getPackageName()) : getResources().getIdentifier("install_dialog_message", "string", getPackageName()));
			} else {
				message = getString((isReinstall) ? getResources().getIdentifier("reinstall_dialog_message_notelephony", "string", getPackageName()) : getResources().getIdentifier("install_dialog_message_notelephony", "string", getPackageName()));
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The first "%s" in the message is replaced with the team display name. The dialog can
			// only close through its buttons.
			builder.setTitle(getString((isReinstall) ? getResources().getIdentifier("reinstall_dialog_title", "string", getPackageName()) : getResources().getIdentifier("install_dialog_title", "string", getPackageName())))
			.setIcon(android.R.drawable.stat_sys_download)
			.setMessage(		message.replace("%s", _dialogTeam.getDisplayName()))
			.setCancelable(false)
			.setNegativeButton(android.R.string.cancel, null)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// The toast names the ringtone as it will be titled, prefix plus display name,
					// before the download task starts.
					Toast msg = Toast.makeText(RingtonePickerActivity.this, getString(getResources().getIdentifier("ringtoneinstall_message", "string", getPackageName())).replace("%s", RINGTONE_PREFIX + _dialogTeam.getDisplayName()), Toast.LENGTH_LONG);
					// Centred toast, moved by half its default x offset and 200 pixels down.
					msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, 200);
					msg.show();
					installRingtone(_dialogTeam.getId());
				}
			});
			dialog = builder.create();
		}

		return dialog;
	}


	/**
	 * For an installed team, a device with telephony gets a set-ringtone prompt with OK. A device
	 * without it gets the reinstall wording and no OK button. Both get Cancel and a neutral
	 * reinstall button that starts a new download.
	 */
	private Dialog createSetRingtoneDialog() {
		AlertDialog dialog = null;

		if (_dialogTeam != null) {
			PackageManager pm = getPackageManager();

			String dialogTitle;
			String dialogMessage;

			if (!pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
				dialogTitle = getString(getResources().getIdentifier("reinstall_dialog_title", "string", getPackageName()));
				dialogMessage = getString(getResources().getIdentifier("reinstall_dialog_message", "string", getPackageName())).replace("%s", RINGTONE_PREFIX + _dialogTeam.getDisplayName());
			} else {
				dialogTitle = getString(getResources().getIdentifier("setringtone_dialog_title", "string", getPackageName()));
				dialogMessage = getString(getResources().getIdentifier("setringtone_dialog_message", "string", getPackageName())).replace("%s", RINGTONE_PREFIX + _dialogTeam.getDisplayName());
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dialogTitle).setIcon(android.R.drawable.stat_sys_warning).setMessage(dialogMessage).setCancelable(false);

			builder.setNegativeButton(android.R.string.cancel, null);
			if (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						setRingtone(_dialogTeam.getId());
					}
				});
			}
			builder.setNeutralButton(getResources().getIdentifier("reinstall_dialog_title", "string", getPackageName()), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					Toast msg = Toast.makeText(RingtonePickerActivity.this, getString(getResources().getIdentifier("ringtoneinstall_message", "string", getPackageName())).replace("%s", RINGTONE_PREFIX + _dialogTeam.getDisplayName()), Toast.LENGTH_LONG);
					msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, 200);
					msg.show();
					installRingtone(_dialogTeam.getId());
				}
			});

			dialog = builder.create();
		}

		return dialog;
	}


	/**
	 * Asks whether to cancel an installation in progress. OK only removes the installing marker
	 * through cancelInstallation.
	 */
	private Dialog createCancelInstallDialog() {
		AlertDialog dialog = null;

		if (_dialogTeam != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(getResources().getIdentifier("install_cancel_dialog_title", "string", getPackageName())))
			.setIcon(android.R.drawable.stat_sys_warning)
			.setMessage(getString(getResources().getIdentifier("install_cancel_dialog_message", "string", getPackageName())).replace("%s", _dialogTeam.getDisplayName()))
			.setCancelable(false)
			.setNegativeButton(android.R.string.cancel, null)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					cancelInstallation(_dialogTeam.getId());
				}
			});
			dialog = builder.create();
		}

		return dialog;
	}


	/**
	 * Downloads and installs the ringtone of the given team in the background.
	 *
	 * @param id
	 *            team id
	 */
	private void installRingtone(String id) {
		// A new task is created per call, since an AsyncTask instance can execute only once.
		new RingtoneInstallTask().execute(id);
	}


	/**
	 * Only removes the installing marker; a running download continues, and the task checks the
	 * marker after the download finishes and discards the file if it is gone.
	 */
	private void cancelInstallation(String id) {
		String delimitedTeam = getDelimitedTeamString(id);
		String _installingRingtones = preferenceManager.getInstallingRingtones();
		if (_installingRingtones.contains(delimitedTeam)) {
			_installingRingtones = _installingRingtones.replace(delimitedTeam, "");
			preferenceManager.setInstallingRingtones(_installingRingtones);
		}
		rebuildTeamList();
	}


	/**
	 * Looks the team up by id in teamMap and shows the error dialog if it is not there.
	 */
	private void setRingtone(String team) {
		Team t = teamMap.get(team);
		if (t == null) {
			showDialog(DIALOG_SET_RINGTONE_ERROR);
		} else {
			if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
				String ringtoneName = getRingtoneFilename(t);

				// Passes the file name plus the success and failure messages; the failure message
				// uses the display name without the prefix.
				Utility.setRingtone(getApplicationContext(), ringtoneName, getString(getResources().getIdentifier("ringtoneset_message", "string", getPackageName())).replace("%s", RINGTONE_PREFIX + t.getDisplayName()), getString(getResources().getIdentifier("ringtoneseterror_message", "string", getPackageName())).replace("%s", t.getDisplayName()));
			} else {
				Toast msg = Toast.makeText(this, getString(getResources().getIdentifier("ringtoneset_notelephony", "string", getPackageName())), Toast.LENGTH_LONG);
				msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, 200);
				// The toast text view is looked up by the platform message id and centred when
				// present.
				TextView v = ((TextView) msg.getView().findViewById(android.R.id.message));
				if (v != null) {
					v.setGravity(Gravity.CENTER);
				}
				msg.show();
			}
		}
	}


	/**
	 * Wrapping the id in pipes lets one string hold a set of ids and stops one id from matching
	 * inside another.
	 */
	private String getDelimitedTeamString(String team) {
		return "|" + team + "|";
	}

	/**
	 * For a display name "Boston" this gives "NHL - Boston.mp3". The install task names the file
	 * from the "team_<id>" string resource instead, so the two names must agree or an installed
	 * ringtone is judged missing.
	 */
	private String getRingtoneFilename(Team team) {
		return RINGTONE_PREFIX + team.getDisplayName() + ".mp3";
	}


	/**
	 * Runs the request and download off the UI thread and reports one of the result codes below;
	 * onPostExecute treats every non-zero code as a failure.
	 */
	private class RingtoneInstallTask extends AsyncTask<String, Void, Integer> {
		private static final int RESULT_OK = 0;
		private static final int RESULT_BAD_ARGUMENTS = 1;
		private static final int RESULT_JSON_EXCEPTION = 2;
		private static final int RESULT_HTTP_EXCEPTION = 3;
		private static final int RESULT_URL_REQUEST_DENIED = 4;
		private static final int RESULT_DOWNLOAD_ERROR = 5;

		/**
		 * Kept so onPostExecute can rebuild the marker and team name for the same id.
		 */
		private String _item;


		@Override
		protected Integer doInBackground(String... items) {
			int result;
			// Exactly one team id is expected; any other count returns RESULT_BAD_ARGUMENTS
			// without touching preferences.
			if (items.length == 1) {
				_item = items[0];

				String delimitedTeam = getDelimitedTeamString(_item);

				// The installing marker is added before any network work and not duplicated. The
				// write fires the preference listener, which moves the team to the installing
				// section.
				String _installingRingtones = preferenceManager.getInstallingRingtones();
				if (!_installingRingtones.contains(delimitedTeam)) {
					_installingRingtones += delimitedTeam;
					preferenceManager.setInstallingRingtones(_installingRingtones);
				}

				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(SYVAVO_RINGTONE_URL);
				httpPost.setHeader("Content-Type", "application/json");

				JSONObject json = new JSONObject();
				try {
					// The product id comes from the string resource "ringtone_id_<id>" and is sent
					// with the operation id, a fixed id and the stored user id under "UDID".
					int productId = Integer.parseInt(getString(getResources().getIdentifier("ringtone_id_" + _item, "string", getPackageName())));
					json.put("operationid", SYVAVO_OPERATION_ID);
					json.put("hdbid", 3091);
					json.put("productid", productId);
					String uuid = preferenceManager.getUserID();
					json.put("UDID", uuid);
				} catch (JSONException e) {
					e.printStackTrace();
					return RESULT_JSON_EXCEPTION;
				}

				String url = "";
				try {
					StringEntity se = new StringEntity(json.toString());
					httpPost.setEntity(se);
					ResponseHandler<String> responseHandler = new BasicResponseHandler();
					// BasicResponseHandler throws on a non-success HTTP status. That error, a
					// malformed body or a missing "status" or "url" field all land in the catch
					// below as RESULT_HTTP_EXCEPTION.
					String response = httpClient.execute(httpPost, responseHandler);

					JSONObject jsonResponse = new JSONObject(response);
					// A false "status" in the response means the server refused the request, so
					// nothing is downloaded.
					if (!jsonResponse.getBoolean("status")) {
						return RESULT_URL_REQUEST_DENIED;
					}

					url = jsonResponse.getString("url");

				} catch (Exception e) {
					e.printStackTrace();
					return RESULT_HTTP_EXCEPTION;
				}

				try {
					String teamName = getString(getResources().getIdentifier("team_" + _item, "string", getPackageName()));
					String tempFilename = RINGTONE_PREFIX + teamName;

					String filename = tempFilename + ".mp3";

					// The returned URL is streamed in 1024-byte chunks into an app-private file,
					// and both streams are closed in finally blocks even when a read or write
					// fails.
					URL u = new URL(url);
					URLConnection connection = u.openConnection();
					connection.connect();
					InputStream is = u.openStream();
					try {
						FileOutputStream tempRingtoneFile = getApplicationContext().openFileOutput(filename, MODE_PRIVATE);
						try {
							byte data[] = new byte[1024];
							int count;

							while ((count = is.read(data)) != -1) {
								tempRingtoneFile.write(data, 0, count);
							}
						} finally {
							tempRingtoneFile.close();
						}
					} finally {
						is.close();
					}

					// If the marker was removed during the download, the install was cancelled:
					// the file is deleted and RESULT_OK is returned, and onPostExecute then does
					// nothing because the marker is absent.
					if (!preferenceManager.getInstallingRingtones().contains(delimitedTeam)) {
						deleteFile(filename);
						return RESULT_OK;
					}

					try {
						PackageManager pm = getPackageManager();
						// With telephony the file is installed and set as the ringtone. Without
						// it, it is only installed, labelled with the app's ringtone app name.
						if (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
							Utility.installAndSetRingtone(getApplicationContext(), filename, openFileInput(filename), tempFilename, null, null);
						} else {
							Utility.installRingtone(getApplicationContext(), filename, openFileInput(filename), tempFilename, getString(getResources().getIdentifier("app_name_ringtones", "string", getPackageName())));
						}
					} catch (Exception e) {
						e.printStackTrace();
						deleteFile(filename);
						return RESULT_DOWNLOAD_ERROR;
					}

					// The private copy is only a staging file and is removed once Utility has been
					// given a stream to it.
					deleteFile(filename);

				} catch (Exception e) {
					// Any other failure in naming, connecting or downloading is logged and
					// reported as a download error.
					Log.e("valrarix._syvavo", "Exception:" + e.getMessage());
					e.printStackTrace();
					return RESULT_DOWNLOAD_ERROR;
				}

				result = RESULT_OK;
			} else {
				result = RESULT_BAD_ARGUMENTS;
			}

			return result;
		}


		@Override
		protected void onPostExecute(Integer result) {
			// Runs on the UI thread after doInBackground, reading the same _item to find the
			// marker and the team name for messages.
			String delimitedTeam = getDelimitedTeamString(_item);
			String _installingRingtones;
			String teamName = getString(getResources().getIdentifier("team_" + _item, "string", getPackageName()));

			switch (result) {
				case RESULT_OK: {
					_installingRingtones = preferenceManager.getInstallingRingtones();
					if (_installingRingtones.contains(delimitedTeam)) {
						// Moving the id from installing to installed fires the preference
						// listener, so the team moves to the installed section.
						preferenceManager.moveFromInstallingToInstalled(delimitedTeam);

						PackageManager pm = getPackageManager();
						// The success toast says the ringtone was set on telephony devices and
						// only installed elsewhere, matching the Utility call made in the task.
						if (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
							String message = getString(getResources().getIdentifier("ringtoneset_message", "string", getPackageName())).replace("%s", RINGTONE_PREFIX + teamName);
							Toast msg = Toast.makeText(RingtonePickerActivity.this, message, Toast.LENGTH_LONG);
							msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, 200);
							TextView v = ((TextView) msg.getView().findViewById(android.R.id.message));
							if (v != null) {
								v.setGravity(Gravity.CENTER);
							}
							msg.show();
						} else {
							String message = getString(getResources().getIdentifier("ringtoneinstalled_message_notelephony", "string", getPackageName())).replace("%s", RINGTONE_PREFIX + teamName);
							Toast msg = Toast.makeText(RingtonePickerActivity.this, message, Toast.LENGTH_LONG);
							msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, 200);
							TextView v = ((TextView) msg.getView().findViewById(android.R.id.message));
							if (v != null) {
								v.setGravity(Gravity.CENTER);
							}
							msg.show();
						}
					}
				}
				break;

				default:
					// Any failure code removes the installing marker, which returns the team to
					// the not-installed section, and then shows a failure toast worded for the
					// device type.
					Log.v("valrarix._syvavo", "Error: " + result);
					_installingRingtones = preferenceManager.getInstallingRingtones();
					if (_installingRingtones.contains(delimitedTeam)) {
						_installingRingtones = _installingRingtones.replace(delimitedTeam, "");
						preferenceManager.setInstallingRingtones(_installingRingtones);
					}
					PackageManager pm = getPackageManager();
					if (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
						String message = getString(getResources().getIdentifier("setringtone_failed_dialog_message", "string", getPackageName())).replace("%s", RINGTONE_PREFIX + teamName);
						Toast msg = Toast.makeText(RingtonePickerActivity.this, message, Toast.LENGTH_LONG);
						msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, 200);
						TextView v = ((TextView) msg.getView().findViewById(android.R.id.message));
						if (v != null) {
							v.setGravity(Gravity.CENTER);
						}
						msg.show();
					} else {
						String message = getString(getResources().getIdentifier("install_failed_dialog_message", "string", getPackageName())).replace("%s", RINGTONE_PREFIX + teamName);
						Toast msg = Toast.makeText(RingtonePickerActivity.this, message, Toast.LENGTH_LONG);
						msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, 200);
						TextView v = ((TextView) msg.getView().findViewById(android.R.id.message));
						if (v != null) {
							v.setGravity(Gravity.CENTER);
						}
						msg.show();
					}
					break;
			}

		}
	}


	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only the two ringtone keys trigger a rebuild, and a null key is ignored. The rebuild is
		// posted to the UI thread because the task writes these preferences from its background
		// thread.
		if (key != null && (key.contentEquals("pref_ringtones_installed") || key.contentEquals("pref_ringtones_installing"))) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					rebuildTeamList();
				}
			});
		}
	}


	/**
	 * PurchaseableRingtoneAdapter is the ArrayAdapter used for the team lists of the ringtone sections.
	 *
	 */
	protected class PurchaseableRingtoneAdapter extends PurchaseableTeamAdapter {

		/**
		 * Passes the section's team list and row layout to PurchaseableTeamAdapter.
		 */
		public PurchaseableRingtoneAdapter(Context context, int resource, ArrayList<Team> items) {
			super(context, resource, items);
		}


		@Override
		protected View getViewForTeam(Team team, View convertView, LayoutInflater inflater) {
			int layout;
			if ((team != null) && team.ringtoneUnlocked()) {
				layout = getTeamLockedLayoutID();
			} else {
				layout = getTeamLockedLayoutID();
			}

			View v = inflater.inflate(layout, null);

			if (team != null) {
				// A row is drawn as enabled when purchases are supported or the ringtone is
				// already unlocked. Otherwise the icon alpha drops from 255 to 160 and the label
				// turns grey.
				boolean enabled = (marketSupported || team.ringtoneUnlocked());
				Resources r = getResources();

				ImageView icon = (ImageView) v.findViewById(r.getIdentifier("icon", "id", getPackageName()));
				TextView label = (TextView) v.findViewById(r.getIdentifier("text_label", "id", getPackageName()));

				if (icon != null) {
					// The icon drawable is found by the team's icon file name at runtime.
					icon.setImageResource(r.getIdentifier(team.getIconFilename(), "drawable", getPackageName()));
					icon.setAlpha((enabled) ? 255 : 160);
				}

				if (label != null) {
					label.setText(team.getDisplayName());
					label.setTextColor(enabled ? 0xFFFFFFFF : 0xFF666666);
				}
			}
			return v;
		}

	}

}
