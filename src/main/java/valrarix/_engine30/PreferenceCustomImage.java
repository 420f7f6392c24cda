/*
 * Lets the user pick an image with the system chooser, optionally crop it in an editor dialog, and
 * stores it under a cache name built from the preference key, persisting that name as the value.
 * onClick sends a GET_CONTENT chooser through the ActivityStarter using the request code
 * registered in onRegisterActivityResultListener, and onActivityResult hands matching successful
 * results to processImageResult. That method sorts the URI into a file path, a content URI or a
 * document-provider URI, and routes it either to editAndSaveImage when aspectRatio is positive or
 * straight to saveImage with a copy callback. Content and document work runs on a background
 * thread behind a progress dialog, while a non-null dialogImageEditor blocks further clicks until
 * the editor closes.
 */
package valrarix._engine30;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

/**
 * Registered as the activity-result listener so the host forwards chooser results here, and as the
 * dismiss listener of the loading dialog.
 */
public class PreferenceCustomImage extends Preference implements PreferenceManager.OnActivityResultListener, OnDismissListener {
	/**
	 * Supplied by the host; without one, onClick launches nothing.
	 */
	public interface ActivityStarter {
		void startActivityForResult(Intent intent, int requestCode);
	}
	
	/**
	 * Suffix that makes the stored name alternate between the bare key and the key plus this tag
	 * on each new pick.
	 */
	protected static final String ALT_TAG = "_cstalt";
	
	protected interface DoCopyOperation {
		void doCopyOperation();
	}

	protected DialogImageEditor dialogImageEditor = null;
	protected ProgressDialog loadingDialog = null;
	/**
	 * Stays 0 until onRegisterActivityResultListener sets it, and onActivityResult only accepts
	 * results carrying this code.
	 */
	protected int requestCode = 0;
	protected String currentValue = "";

	protected int editorDialogTheme = 0;

	protected boolean editorDialogHideWindowTitle = false;
	protected String editorDialogTitle = "";
	protected String imageChooserTitle = "";
	protected String imageChooserToolTip = "";
	/**
	 * A value of 0 or less skips the crop editor and copies the image unchanged.
	 */
	protected float aspectRatio = 0.0f;
	protected float minScale = 0.25f;
	protected Drawable overlayImage = null;
	protected int dialogLayoutResID = 0;
	/**
	 * When set, this view is used instead of dialogLayoutResID for the editor.
	 */
	protected View dialogLayoutView = null;
	protected ActivityStarter activityStarter = null;

	public PreferenceCustomImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		Resources res = context.getResources();
		String packageName = context.getPackageName();

		// Attributes missing from XML fall back to app resources looked up by name in the
		// application's own package.
		if(attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.preferenceCustomImage, 0, 0);
			aspectRatio = a.getFloat(R.styleable.preferenceCustomImage_aspectRatio, 0.0f);
			minScale = a.getFloat(R.styleable.preferenceCustomImage_minScale, 0.25f);
			overlayImage = a.getDrawable(R.styleable.preferenceCustomImage_overlayImage);
			if(overlayImage == null)
				overlayImage = res.getDrawable(res.getIdentifier("crop_frame", "drawable", packageName));
			editorDialogTheme = a.getResourceId(R.styleable.preferenceCustomImage_editorDialogTheme, 0);
			editorDialogHideWindowTitle = a.getBoolean(R.styleable.preferenceCustomImage_editorDialogHideWindowTitle, false);
			editorDialogTitle = a.getString(R.styleable.preferenceCustomImage_editorDialogTitle);
			if(TextUtils.isEmpty(editorDialogTitle))
				editorDialogTitle = res.getString(res.getIdentifier("dialog_image_editor_title", "string", packageName));
			imageChooserTitle = a.getString(R.styleable.preferenceCustomImage_imageChooserTitle);
			if(TextUtils.isEmpty(imageChooserTitle))
				imageChooserTitle = res.getString(res.getIdentifier("dialog_image_editor_system_chooser_title", "string", packageName));
			// The tooltip has no resource fallback and may stay null; onClick checks it with
			// TextUtils.isEmpty before showing it.
			imageChooserToolTip = a.getString(R.styleable.preferenceCustomImage_imageChooserToolTip);
			
			// TypedArray must be recycled once all attributes have been read.
			a.recycle();
		}
		else {
			// Code-built instances get the same resource defaults as XML ones that omit the
			// attributes.
			overlayImage = res.getDrawable(res.getIdentifier("crop_frame", "drawable", packageName));
			editorDialogTitle = res.getString(res.getIdentifier("dialog_image_editor_title", "string", packageName));
			imageChooserTitle = res.getString(res.getIdentifier("dialog_image_editor_system_chooser_title", "string", packageName));
		}
	}

	public PreferenceCustomImage(Context context) {
		this(context, null);
	}
	
	public void setActivityStarter(ActivityStarter activityStarter) {
		this.activityStarter = activityStarter;
	}

	public void setValue(String value) {
		currentValue = value;
	}
	
	public String getValue() {
		return currentValue;
	}
	
	public void setAspectRatio(float ratio) {
		aspectRatio = ratio;
	}
	
	public float getAspectRatio() {
		return aspectRatio;
	}
	
	public void setMinScale(float scale) {
		minScale = scale;
	}
	
	public float getMinScale() {
		return minScale;
	}
	
	public void setOverlayImage(Drawable drawable) {
		overlayImage = drawable;
	}
	
	public void setOverlayImage(int drawableResID) {
		setOverlayImage(getContext().getResources().getDrawable(drawableResID));
	}
	
	public Drawable getOverlayImage() {
		return overlayImage;
	}
	
	public void setEditorDialogTheme(int dialogTheme) {
		editorDialogTheme = dialogTheme;
	}
	
	public int getEditorDialogTheme() {
		return editorDialogTheme;
	}
	
	public void setEditorDialogHideWindowTitle(boolean hide) {
		editorDialogHideWindowTitle = hide;
	}
	
	public boolean getEditorDialogHideWindowTitle() {
		return editorDialogHideWindowTitle;
	}

	public void setEditorDialogLayout(View view) {
		dialogLayoutView = view;
	}

	public void setEditorDialogLayout(int layoutResID) {
		dialogLayoutResID = layoutResID;
	}

	public void setEditorDialogTitle(String title) {
		editorDialogTitle = title;
	}
	
	public void setEditorDialogTitle(int stringResID) {
		setEditorDialogTitle(getContext().getResources().getString(stringResID));
	}
	
	public String getEditorDialogTitle() {
		return editorDialogTitle;
	}
	
	public void setImageChooserTitle(String title) {
		imageChooserTitle = title;
	}
	
	public void setImageChooserTitle(int stringResID) {
		setImageChooserTitle(getContext().getResources().getString(stringResID));
	}
	
	public String getImageChooserTitle() {
		return imageChooserTitle;
	}

	public void setImageChooserToolTip(String toolTip) {
		imageChooserToolTip = toolTip;
	}

	public void setImageChooserToolTip(int stringResID) {
		setImageChooserToolTip(getContext().getResources().getString(stringResID));
	}

	public String getImageChooserToolTip() {
		return imageChooserToolTip;
	}

	/**
	 * Same as a user tap, including the guard against an editor dialog that is already open.
	 */
	public void launchCustomImageChooser() {
		onClick();
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean handled = false;
		// Cancelled results, or results for another request code, return false so other listeners
		// can still handle them.
		if(requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
			handled = true;
			processImageResult(data);
		}
		return handled;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The identity check stops a late dismiss callback from an older dialog from clearing a
		// newer one.
		if(dialog == loadingDialog)
			loadingDialog = null;
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		String value = a.getString(index);
		// With no default in XML, the default value becomes the key string itself.
		if(value == null)
			value = getKey();
		return value;
	}

	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue) {
		String valueToSet = getValue();
		// On restore the persisted name is read, falling back to the current in-memory value;
		// otherwise the XML default is written out immediately.
		if(restore)
			valueToSet = getPersistedString(valueToSet);
		else {
			valueToSet = (String)defaultValue;
			persistString(valueToSet);
		}

		setValue(valueToSet);
	}

	@Override
	protected void onClick() {
		if(dialogImageEditor != null) // Preference is already presenting an image editing dialog
			return;
		
		if(activityStarter != null) {
			Intent imageIntent = new Intent();
			imageIntent.setType("image/*");
			imageIntent.setAction(Intent.ACTION_GET_CONTENT);
	
			activityStarter.startActivityForResult(Intent.createChooser(imageIntent, imageChooserTitle), requestCode);
			// The hint is shown as a long toast centred on screen while the chooser is open.
			if(!TextUtils.isEmpty(imageChooserToolTip)) {
				Toast msg = Toast.makeText(getContext(), imageChooserToolTip, Toast.LENGTH_LONG);
				msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, 200);
				msg.show();
			}
		}
	}

	/**
	 * Must be called before onClick, or the chooser is launched with request code 0.
	 */
	public void onRegisterActivityResultListener(int requestCode) {
		this.requestCode = requestCode;
	}

	protected void processImageResult(Intent data) {
		try {
			String selectedPathString = "";
			Context context = getContext();
			Resources res = context.getResources();
			String packageName = context.getPackageName();
			boolean futureUriImplementation = false;
			boolean validUri = false;
			
			Uri selectedImageUri = data.getData();
			SysLog.writeD("Trying to open URI [" + selectedImageUri.toString() + "]");
			// On API levels above 17, a content URI whose host contains all four words is treated
			// as a document-provider URI and skips the MediaStore query below.
			if(android.os.Build.VERSION.SDK_INT > 17 && TextUtils.equals(selectedImageUri.getScheme(), "content")) {
				String host = selectedImageUri.getHost();
				if(host != null && host.contains("android") && host.contains("apps") && host.contains("docs") && host.contains("storage"))
						futureUriImplementation = true;
			}
			
			if(!futureUriImplementation) {
				// Asks the content resolver for the file path and display name of the picked
				// image.
				String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME };
				Cursor cursor = context.getContentResolver().query(selectedImageUri, projection, null, null, null);
				if(cursor != null) {
					try {
					int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					boolean isContent = false;
					String host = selectedImageUri.getHost();
					// On API 17 and below a content URI counts as content only for a host
					// containing both words; any other URI takes its file path from the DATA
					// column.
					if(android.os.Build.VERSION.SDK_INT <= 17)
						isContent = TextUtils.equals(selectedImageUri.getScheme(), "content") && host.contains("gallery3d") && host.contains("android");
					else
						isContent = TextUtils.equals(selectedImageUri.getScheme(), "content");
					if(isContent) {
						columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
						if(columnIndex != -1)
								validUri = true;					
					}
					else
						selectedPathString = cursor.getString(columnIndex);
						
					}
					finally {
						cursor.close();
					}
				}
				else if(selectedImageUri != null && selectedImageUri.toString().length() > 0) {
					validUri = true;
				}
			}
			
			// Nothing is saved unless a file path was found or one of the URI flags is set.
			if(!TextUtils.isEmpty(selectedPathString) || validUri || futureUriImplementation) {
				final boolean isContentResolverUri = futureUriImplementation;
				
				String selected = getValue();
				String tempFilename = "";
				// Example: key "bg" with value "bg" targets "bg_cstalt"; with value "bg_cstalt"
				// the next pick targets "bg" again.
				if(!selected.contains(ALT_TAG))
					tempFilename = getKey() + ALT_TAG;
				else
					tempFilename = getKey();
				final String targetName = tempFilename;
				
				if(validUri || futureUriImplementation) {
					// Only one loading dialog is kept; any earlier one is dismissed before the new
					// one replaces it.
					if(loadingDialog != null)
						loadingDialog.dismiss();
					loadingDialog = new ProgressDialog(context);
					loadingDialog.setOnDismissListener(this);
					// Non-cancelable, so it closes only through the finally block below.
					loadingDialog.setCancelable(false);
					loadingDialog.setMessage(res.getString(res.getIdentifier("loading_dialog_message", "string", packageName)));
					loadingDialog.setProgress(0);
					loadingDialog.show();
					
					// Content and document reads run off the UI thread; the editor dialog is later
					// moved back onto the UI thread by editAndSaveImage.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								if(isContentResolverUri) {
									if(aspectRatio > 0.0f) {
										Bitmap bitmap = null;
										// A failed decode is swallowed, leaving bitmap null, and
										// editAndSaveImage then does nothing.
										try {
											bitmap = TextureManager.getSizedArbitraryBitmapFromContentResolver(context, selectedImageUri);
										}
										catch(Exception e) { }
										editAndSaveImage(targetName, bitmap);
									}
									else {
										saveImage(targetName, new DoCopyOperation() {
											@Override
											public void doCopyOperation() {
												TextureManager.copyImageFromContentResolverToCache(context, selectedImageUri, targetName);
											}
										});
									}
								}
								else {
									// Same content test as in the cursor block, recomputed because
									// that local is out of scope here.
									boolean isContent = false;
									String host = selectedImageUri.getHost();
									if(android.os.Build.VERSION.SDK_INT <= 17)
										isContent = TextUtils.equals(selectedImageUri.getScheme(), "content") && host.contains("gallery3d") && host.contains("android");
									else
										isContent = TextUtils.equals(selectedImageUri.getScheme(), "content");
									if(isContent) {
										if(aspectRatio > 0.0f) {
											Bitmap bitmap = null;
											try {
												bitmap = TextureManager.getSizedArbitraryBitmapFromContent(context, selectedImageUri);
											}
											catch(Exception e) { }
											editAndSaveImage(targetName, bitmap);
										}
										else {
											saveImage(targetName, new DoCopyOperation() {
												@Override
												public void doCopyOperation() {
													TextureManager.copyImageContentToCache(context, selectedImageUri, targetName);
												}
											});
										}
									}
									else {
										if(aspectRatio > 0.0f) {
											Bitmap bitmap = null;
											try {
												bitmap = TextureManager.getSizedArbitraryBitmapFromUri(selectedImageUri);
											}
											catch(Exception e) { }
											editAndSaveImage(targetName, bitmap);
										}
										else {
											saveImage(targetName, new DoCopyOperation() {
												@Override
												public void doCopyOperation() {
													TextureManager.copyImageUriToCache(context, selectedImageUri, targetName);
												}
											});
										}
									}
								}
							}
							catch(Exception e) {
								SysLog.writeD("ERROR: Problem getting Picasa image result!");
								e.printStackTrace();
							}
							finally {
								// Runs on success and failure alike, so the progress dialog always
								// closes.
								if(loadingDialog != null)
									loadingDialog.dismiss();
							}
						}
					}).start();
				}
				else {
					// A plain file path is handled on the calling thread with no progress dialog.
					if(aspectRatio > 0.0f) {
						Bitmap bitmap = null;
						try {
							bitmap = TextureManager.getSizedArbitraryBitmap(selectedPathString);
						}
						catch(Exception e) { }
						editAndSaveImage(targetName, bitmap);
					}
					else {
						final String srcPath = selectedPathString;
						saveImage(targetName, new DoCopyOperation() {
							@Override
							public void doCopyOperation() {
								TextureManager.copyImageToCache(context, srcPath, targetName);
							}
						});
					}
				}
			}
		}
		catch(Exception e) {
			SysLog.writeD("ERROR: Problem getting image result!");
			e.printStackTrace();
		}
	}
	
	/**
	 * The first argument is the target cache name: callers pass targetName, and it becomes the
	 * stored value.
	 */
	protected void saveImage(String editorDialogTitle, DoCopyOperation doCopyOperation) {
		Context context = getContext();
		// Both alternate cache entries are deleted before copying, so only the newly written name
		// is left.
		TextureManager.deleteCachedImage(context, getKey());
		TextureManager.deleteCachedImage(context, getKey() + ALT_TAG);
		if(doCopyOperation != null)
			doCopyOperation.doCopyOperation();
		// The change listener can veto the new value, but by then the cache has already been
		// rewritten; a veto only leaves the stored value unchanged.
		if(callChangeListener(editorDialogTitle)) {
			setValue(editorDialogTitle);
			if(shouldPersist())
				persistString(editorDialogTitle);
		}
	}

	/**
	 * Precondition: the preference's context must be an Activity, since it is cast and used to
	 * reach the UI thread.
	 */
	private void editAndSaveImage(final String editorDialogTitle, final Bitmap source) {
		if(source != null) {
			final Activity activity = (Activity)getContext();
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Replaces any editor still showing with a fresh one for the new bitmap.
					if(dialogImageEditor != null)
						dialogImageEditor.dismiss();
					if(dialogLayoutView != null) {
						dialogImageEditor = new DialogImageEditor(activity, dialogLayoutView, overlayImage, editorDialogHideWindowTitle, editorDialogTheme);
					}
					else {
						int layoutResID = dialogLayoutResID;
						// With no custom view or positive layout ID, the editor falls back to the
						// app's "dialog_image_editor" layout.
						if(layoutResID <= 0)
							layoutResID = getContext().getResources().getIdentifier("dialog_image_editor", "layout", getContext().getPackageName());
						dialogImageEditor = new DialogImageEditor(activity, layoutResID, overlayImage, editorDialogHideWindowTitle, editorDialogTheme);
					}
					dialogImageEditor.setAspectRatio(aspectRatio);
					// Qualified with the outer instance because the parameter of the same name
					// holds the target cache name, not the title.
					dialogImageEditor.setTitle(PreferenceCustomImage.this.editorDialogTitle);
					dialogImageEditor.setMinScale(minScale);
					dialogImageEditor.setBitmap(source);
					dialogImageEditor.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// The crop result is read before the source bitmap is recycled and
							// detached from the editor.
							Bitmap modifiedBitmap = dialogImageEditor.getModifiedBitmap();
							Bitmap bitmap = dialogImageEditor.getBitmap();
							bitmap.recycle();
							dialogImageEditor.setBitmap(null);

							// If no modified bitmap comes back, the stored value and the cached
							// files stay unchanged.
							if(modifiedBitmap != null) {
								saveImage(editorDialogTitle, new DoCopyOperation() {
									@Override
									public void doCopyOperation() {
										TextureManager.copyBitmapToCache(activity, modifiedBitmap, editorDialogTitle);
									}
								});
							}
							// Clearing this lets onClick launch the chooser again.
							dialogImageEditor = null;
						}
					});
					dialogImageEditor.show();
				}
			});
		}
	}
}
