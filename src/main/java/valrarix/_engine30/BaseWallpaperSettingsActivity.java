/*
 * Lets custom-image preferences pick a picture through the system chooser, then copy it, or crop
 * it in an editor dialog, into a cache, and store the cached file name under the preference's key.
 * A click listener saves the preference and its crop settings in fields and then starts the
 * chooser. onActivityResult first offers the result to the registered listeners. It then
 * classifies the returned URI as a plain file path or a content URI and sends it down one of
 * several copy or crop routes; URI routes run on a background thread behind a progress dialog.
 * Adding preferences from a resource walks the screen and gives each PreferenceCustomImage its own
 * request code and listener registration.
 */
package valrarix._engine30;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import java.util.ArrayList;

public abstract class BaseWallpaperSettingsActivity extends PreferenceActivity implements PreferenceCustomImage.ActivityStarter {
	
	// Appended to the preference key to name a custom image, so the new
	// file name differs from the previously stored one.
	private static final String CUSTOM_IMAGE_ALT_TAG = "_cstalt";
	
	/**
	 * This is the only request code that onActivityResult's own image handling reacts to; codes
	 * handed to listeners start at 500, which keeps them apart from it.
	 */
	public static final int REQUESTCODE_PREF_IMAGE = 1;
	public static final int DIALOG_RINGTONE = 401;
	
	protected Context context;
	protected Dialog loadingDialog = null;
	protected ArrayList<PreferenceManager.OnActivityResultListener> activityResultListeners = null;
	/**
	 * Each call to getNextActivityRequestCode returns the current value and then increments it, so
	 * the first custom image preference gets 500, the second 501, and so on.
	 */
	private int activityResultRequestCode = 500;
	
	// Cached prefs when launching request to pick image from browser.
	private Preference currentPref = null;
	/**
	 * A value above zero sends the picked image through the crop editor with this aspect ratio;
	 * zero or less copies the image unchanged.
	 */
	private float currentPrefAspectRatio = 0;
	private int currentPrefDialogTitleResID = 0;
	private float currentPrefMinScale = 0.25f;
	
	/**
	 * Kept in a field so the background thread and the copy callbacks can still read it after
	 * onActivityResult has returned.
	 */
	private Uri selectedImageURI;

    @Override
    protected void onCreate(Bundle icicle) {
    	AppContext.setContext(this);
    	
        super.onCreate(icicle);
        context = this;
    }

    @Override
	protected void onResume() {
		super.onResume();
		
	}
    
    

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Dismissing here keeps a loading dialog that is still showing from outliving the
		// destroyed activity's window.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		
		Dialog d;

		// The Bundle keys match those written by PrefButtonInstallRingtoneListener; any other id
		// is left to the platform.
		if (id == DIALOG_RINGTONE) {
			String internalFileName = args.getString("internalFileName");
			int toneResourceID = args.getInt("toneResourceID");
			int toneDisplayNameID = args.getInt("toneDisplayNameID");
			int toneSetMessageID = args.getInt("toneSetMessageID");

			d = new DialogRingtone(context, internalFileName, toneResourceID, toneDisplayNameID, toneSetMessageID);
		} else {
			d = super.onCreateDialog(id);
		}

		return d;
	}
	
	protected abstract SharedPreferences getGlobalPrefs();
	
	/**
	 * Creates the list on first use and ignores null and duplicate listeners; it is synchronized
	 * against the iteration in onActivityResult.
	 */
	protected synchronized void registerActivityResultListener(PreferenceManager.OnActivityResultListener l) {
		
		if (l != null) {
			
			if (activityResultListeners == null)
				activityResultListeners = new ArrayList<PreferenceManager.OnActivityResultListener>();
			
			if (!activityResultListeners.contains(l))
				activityResultListeners.add(l);
		}
	}
	
	protected synchronized void unregisterActvityResultListener(PreferenceManager.OnActivityResultListener l) {
		
		if (l != null && activityResultListeners != null && activityResultListeners.contains(l))
			activityResultListeners.remove(l);
	}
	
	public synchronized int getNextActivityRequestCode() {
		return activityResultRequestCode++;
	}
	
	@Override
	public void addPreferencesFromResource(int preferencesResId) {
		super.addPreferencesFromResource(preferencesResId);
		
		// Runs after super so the inflated screen exists when nested custom image preferences are
		// wired up.
		attachPreferences(getPreferenceScreen());
	}
	
	private void getImageFromBrowser(int requestCode, Preference pref, float aspectRatio, int dialogTitleResID, float minScale) {
	
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		
		// The result arrives later in onActivityResult, so the target preference and crop settings
		// must be kept here; a second pick started before the first result returns overwrites
		// them.
		currentPref = pref;
		currentPrefAspectRatio = aspectRatio;
		currentPrefDialogTitleResID = dialogTitleResID;
		currentPrefMinScale = minScale;

		startActivityForResult(
				Intent.createChooser(intent, "Select Picture"), 
				requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Listeners are asked in registration order, and the first one that returns true stops the
		// rest; the image handling below runs either way.
		synchronized (this) {
			if (activityResultListeners != null) {
				for (PreferenceManager.OnActivityResultListener l : activityResultListeners) {
					if (l.onActivityResult(requestCode, resultCode, data))
						break;
				}
			}
		}
		if(resultCode == RESULT_OK){
			if (requestCode == REQUESTCODE_PREF_IMAGE) {
				try {
					boolean validUri = false;
					String origPath = "";
					selectedImageURI = data.getData();
					
					boolean contentResolverUri = false;
					// Above API 17, a content URI whose host contains all four words is read
					// straight through the content resolver, and the MediaStore query is skipped.
					if (Build.VERSION.SDK_INT > 17) {
						if (TextUtils.equals(selectedImageURI.getScheme(), "content")) {
							String host = selectedImageURI.getHost();
							
							if (host != null && host.contains("android") && host.contains("apps") && host.contains("docs") && host.contains("storage")) {
								contentResolverUri = true;
							}
						}
					}
					
					// For other URIs, MediaStore is queried for the file path and display name.
					if (!contentResolverUri) {
						//Process URI
						//Set up a projection
						String[] proj = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};
						//Actually query MediaStore of the projection
						Cursor cursor = context.getContentResolver().query( selectedImageURI, proj, null, null, null );
						try {
							if (cursor != null) {
								int column_index;
								
								column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
								
								//There should only ever be one row returned
								cursor.moveToFirst();
									
								String host = selectedImageURI.getHost();
								boolean isContentURI = false;
								
								// On API 17 and below, only content URIs from a host containing
								// both gallery3d and android count as content URIs; above 17, any
								// content scheme counts.
								if (Build.VERSION.SDK_INT <= 17) { //Jellybean
									if (TextUtils.equals(selectedImageURI.getScheme(), "content") && host.contains("gallery3d") && host.contains("android")) {
										isContentURI = true;
									}
								} else {
									isContentURI = TextUtils.equals(selectedImageURI.getScheme(), "content");
								}
								
								// For content URIs the file path can't be read, so the URI itself is
								// accepted as long as it has a display name column.
								if (isContentURI) {
									int column_index2 = cursor.getColumnIndexOrThrow (MediaStore.Images.Media.DISPLAY_NAME);
									if (column_index2 != -1) {
										validUri = true;
									}
								}
								else {
									// For a non-content URI, the DATA column is taken as a
									// readable file path.
									origPath = cursor.getString(column_index);
								}
							}
							else if (selectedImageURI != null && selectedImageURI.toString().length() > 0) {
								//There's a few forms of valid URI that don't have ANY of this information.
								validUri = true;
							}
							
						} catch (Exception e) { } finally {
							if (cursor != null) cursor.close();
						}
					}
					
					SysLog.writeD("Got image URI [" + selectedImageURI + "], resolved to [" + origPath + "], valid URI [" + validUri + "], content resolver URI [" + contentResolverUri + "]");
					
					// prefs is null when no preference was cached before the chooser was started.
					SharedPreferences prefs = currentPref != null ? currentPref.getSharedPreferences() : null;
					if (prefs == null) {
						SysLog.writeV("ERROR: Preferences was null!  Did you fail to override getGlobalPrefs?");
					} else if (currentPref != null && (!TextUtils.isEmpty(origPath) || validUri || contentResolverUri)) {
						final String oldFilename = prefs.getString(currentPref.getKey(), "");
						
						String newFilename = currentPref.getKey();
						// The name alternates between the bare key and the key plus the tag. With
						// key "bg", a stored value of "" gives "bg_cstalt", "bg_cstalt" gives
						// "bg", and "bg" gives "bg_cstalt" again.
						if (!oldFilename.contains(CUSTOM_IMAGE_ALT_TAG))
							newFilename += CUSTOM_IMAGE_ALT_TAG;
						final String filename = newFilename;
						
						// A plain file path is loaded on the UI thread; both URI kinds are loaded
						// on a worker thread while a spinner is shown.
						if (!validUri && !contentResolverUri) {
							if (currentPrefAspectRatio > 0) {
								// If we catch an error, just continue with a null bitmap.
								Bitmap b = null;
								
								try {
									b = TextureManager.getSizedArbitraryBitmap(origPath);
								} catch (Exception e) {}
								
								editAndSaveImage(filename, b);
							} else {
								final String originalPath = origPath;
								saveImage(filename, new DoCopyOperation() {
									public void doCopyOperation() {
										TextureManager.copyImageToCache(context, originalPath, filename);
									}
								});
							}
						} else {
							
							// Any earlier loading dialog is dismissed before the field is
							// replaced, so no dialog is left showing without a reference.
							if (loadingDialog != null) loadingDialog.dismiss();
							
							ProgressDialog dialog = new ProgressDialog(context);
							dialog.setCancelable(false);
							dialog.setMessage(AppContext.getResources().getString(R.string.loading_dialog_message));
							dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							loadingDialog = dialog;
							loadingDialog.show();
							
							final boolean z = contentResolverUri;
							
							Thread t = new Thread(new Runnable() {
								public void run() {
									try {
										// There are three routes: content resolver URIs, content
										// URIs by the same API rule as above, and any other URI.
										// Each route crops if the aspect ratio is positive and
										// otherwise copies.
										if (z) {
											if (currentPrefAspectRatio > 0) {
												// If we catch an error, just continue with a null bitmap.
												Bitmap b = null;
												
												try {
													b = TextureManager.getSizedArbitraryBitmapFromContentResolver(context, selectedImageURI);
												} catch (Exception e) {}
												
												editAndSaveImage(filename, b);
											} else {
												saveImage(filename, new DoCopyOperation() {
													public void doCopyOperation() {
														TextureManager.copyImageFromContentResolverToCache(context, selectedImageURI, filename);
													}
												});
											}
										} else {
											String host = selectedImageURI.getHost();
											boolean isContentURI = false;
											
											if (Build.VERSION.SDK_INT <= 17) { //Jellybean
												if (TextUtils.equals(selectedImageURI.getScheme(), "content") && host.contains("gallery3d") && host.contains("android")) {
													isContentURI = true;
												}
											} else {
												isContentURI = TextUtils.equals(selectedImageURI.getScheme(), "content");
											}
											
											if (isContentURI) {
												if (currentPrefAspectRatio > 0) {
													// If we catch an error, just continue with a null bitmap.
													Bitmap b = null;
													
													try {
														b = TextureManager.getSizedArbitraryBitmapFromContent(context, selectedImageURI);
													} catch (Exception e) {}
													
													editAndSaveImage(filename, b);
												} else {
													saveImage(filename, new DoCopyOperation() {
														public void doCopyOperation() {
															TextureManager.copyImageContentToCache(context, selectedImageURI, filename);
														}
													});
												}
											} else {
												if (currentPrefAspectRatio > 0) {
													// If we catch an error, just continue with a null bitmap.
													Bitmap b = null;
													
													try {
														b = TextureManager.getSizedArbitraryBitmapFromUri(selectedImageURI);
													} catch (Exception e) {}
													
													editAndSaveImage(filename, b);
												} else {
													saveImage(filename, new DoCopyOperation() {
														public void doCopyOperation() {
															TextureManager.copyImageUriToCache(context, selectedImageURI, filename);
														}
													});
												}
											}
										}
									} catch (Exception e) {
										SysLog.writeD("ERROR: Problem getting Picasa image result!");
										e.printStackTrace();
									}
									
									// The dialog is cleared whichever route ran, including when an
									// exception was caught above.
									if (loadingDialog != null) {
										loadingDialog.dismiss();
										loadingDialog = null;
									}
								}
							});
							
							t.start();
						}
					}
				} catch (Exception e) {
					SysLog.writeD("ERROR: Problem getting image result!");
					e.printStackTrace();
				}
			}
		}
	}
	
	private interface DoCopyOperation {
		void doCopyOperation();
	}
	
	/**
	 * Deletes both cached names the key can have, runs the copy, then commits the new name under
	 * the key. It runs on whichever thread calls it, which may be the worker thread.
	 */
	private void saveImage(String filename, DoCopyOperation doCopyOperation) {
		
		// It's possible that the image name has not changed,
		// so delete the cached image before writing to it.
		TextureManager.deleteCachedImage(context, currentPref.getKey());
		TextureManager.deleteCachedImage(context, currentPref.getKey() + CUSTOM_IMAGE_ALT_TAG);
		
		if (doCopyOperation != null) {
			doCopyOperation.doCopyOperation();
		}
		
		SharedPreferences.Editor editor = currentPref.getSharedPreferences().edit();
		editor.putString(currentPref.getKey(), filename);
		editor.commit();
	}

	/**
	 * A null source does nothing, so a bitmap that failed to load ends the pick silently. The
	 * editor is built through runOnUiThread because this can be called from the worker thread.
	 */
	private void editAndSaveImage(final String filename, final Bitmap source) {
		
		if (source != null) {
			runOnUiThread(new Runnable() {
				public void run() {
					
					int dialogTitleResID = currentPrefDialogTitleResID;
					
					if (dialogTitleResID <= 0) {
						// When no title was given, the title resource is looked up by name in this
						// package.
						dialogTitleResID = context.getResources().getIdentifier("dialog_image_editor_title", "string", context.getPackageName());
					}
					
					final DialogImageEditor dialogImageEditor = new DialogImageEditor(context);
					dialogImageEditor.setAspectRatio(currentPrefAspectRatio);
					dialogImageEditor.setTitle(dialogTitleResID);
					dialogImageEditor.setMinScale(currentPrefMinScale);
					dialogImageEditor.setBitmap(source);
					dialogImageEditor.setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
							
							// The edited result is read before the original bitmap is recycled; a
							// null result means nothing is saved and the stored name stays as it
							// was.
							final Bitmap modifiedBitmap = dialogImageEditor.getModifiedBitmap();
							
							Bitmap originalBitmap = dialogImageEditor.getBitmap();
							originalBitmap.recycle();
							
							dialogImageEditor.setBitmap(null);
							
							if (modifiedBitmap != null) {
								saveImage(filename, new DoCopyOperation() {
									public void doCopyOperation() {
										TextureManager.copyBitmapToCache(context, modifiedBitmap, filename);
									}
								});
							}
						}
					});
					dialogImageEditor.show();
				}
			});
		}
	}
	
	/**
	 * Recurses into nested groups. Each PreferenceCustomImage gets this activity as its starter
	 * and the next request code, and is registered as a result listener.
	 */
	private void attachPreferences(PreferenceGroup preferenceGroup) {
		
		if (preferenceGroup != null) {
			
			int count = preferenceGroup.getPreferenceCount();
			
			for (int i = 0; i < count; i++) {
				
				Preference pref = preferenceGroup.getPreference(i);
				
				if (pref != null) {
					if (pref instanceof PreferenceCustomImage) {
						PreferenceCustomImage customPref = (PreferenceCustomImage)pref;
						customPref.setActivityStarter(this);
						customPref.onRegisterActivityResultListener(getNextActivityRequestCode());
						registerActivityResultListener(customPref);
					}
					
					if (pref instanceof PreferenceGroup)
						attachPreferences((PreferenceGroup)pref);
				}
			}
		}
	}
	
	public class PrefButtonInstallRingtoneListener implements Preference.OnPreferenceClickListener {
		String internalFileName;
		int toneResourceID;
		int toneDisplayNameID;
		int toneSetMessageID;

		public PrefButtonInstallRingtoneListener(String ringtoneFileName, int resourceID, int ringtoneDisplayNameResourceID,
				int ringtoneSetMessageResourceID) {
			updateFields(ringtoneFileName, resourceID, ringtoneDisplayNameResourceID, ringtoneSetMessageResourceID);
		}
		
		public void updateFields(String ringtoneFileName, int resourceID,
				int ringtoneDisplayNameResourceID, int ringtoneSetMessageResourceID) {
			internalFileName = ringtoneFileName;
			toneResourceID = resourceID;
			toneDisplayNameID = ringtoneDisplayNameResourceID;
			toneSetMessageID = ringtoneSetMessageResourceID;
		}

		@SuppressLint("NewApi")
		public boolean onPreferenceClick(Preference arg0) {
			
			// Below API 8 the dialog is shown directly; from 8 on, showDialog with a Bundle is
			// used, so onCreateDialog reads the arguments.
			if (Build.VERSION.SDK_INT < 8) {
				Dialog d = new DialogRingtone(context, internalFileName, toneResourceID, toneDisplayNameID, toneSetMessageID);
				d.setOwnerActivity(BaseWallpaperSettingsActivity.this);
				d.show();
			}
			else {
				Bundle args = new Bundle();
				args.putString("internalFileName", internalFileName);
				args.putInt("toneResourceID", toneResourceID);
				args.putInt("toneDisplayNameID", toneDisplayNameID);
				args.putInt("toneSetMessageID", toneSetMessageID);

				// If a previous dialog is showing, this will avoid an exception.
				removeDialog(DIALOG_RINGTONE);
				showDialog(DIALOG_RINGTONE, args);
			}

			return true;
		}
	}

	public class PrefButtonImageCustomListener implements Preference.OnPreferenceClickListener {
		/**
		 * Only REQUESTCODE_PREF_IMAGE triggers onActivityResult's own image handling; any other
		 * code just starts the chooser.
		 */
		private int _requestCode = REQUESTCODE_PREF_IMAGE;
		private String _tooltip = null;
		private float aspectRatio = 0;
		private int dialogTitleResID = 0;
		private float minScale = 0.25f;

		public PrefButtonImageCustomListener(int requestCode, int tooltip) {
			_requestCode = requestCode;

			// A tooltip id of 0 means no toast is shown.
			if (tooltip != 0) {
				Resources res = getResources();
				_tooltip = res.getString(tooltip);
			}
		}

		/**
		 * Each longer constructor chains to the next shorter one and sets one more crop setting;
		 * unset settings keep the field defaults.
		 */
		public PrefButtonImageCustomListener(int requestCode, int tooltip, float croppedImageAspectRatio) {
			this(requestCode, tooltip);
			
			this.aspectRatio = croppedImageAspectRatio;
		}
		
		public PrefButtonImageCustomListener(int requestCode, int tooltip, float croppedImageAspectRatio, int dialogTitleResID) {
			this(requestCode, tooltip, croppedImageAspectRatio);
			
			this.dialogTitleResID = dialogTitleResID;
		}
		
		public PrefButtonImageCustomListener(int requestCode, int tooltip, float croppedImageAspectRatio, int dialogTitleResID,
				float minCropScale) {
			this(requestCode, tooltip, croppedImageAspectRatio, dialogTitleResID);
			
			this.minScale = minCropScale;
		}

		public boolean onPreferenceClick(Preference preference) {
			
			getImageFromBrowser(_requestCode, preference, aspectRatio, dialogTitleResID, minScale);

			if (_tooltip != null) {
				Toast msg = Toast.makeText(context, _tooltip, Toast.LENGTH_LONG);
				msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, 275);
				msg.show();
			}

			return true;
		}
	}
}
