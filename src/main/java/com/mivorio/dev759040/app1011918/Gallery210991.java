/*
 * Shows a grid of bundled photo assets and lets the user open one, share it, or make it the
 * wallpaper. onCreate sizes square thumbnails from the display, builds GalleryGridAdapter over a
 * string array of asset names, and passes the activity in as the click listener. A tap goes to
 * openPhotoDetail. A long press builds a context menu whose item id is the adapter position and
 * whose group picks the action, and onContextItemSelected handles the choice. The wallpaper action
 * may first ask for storage permission and keeps the position in pendingPosition until
 * onRequestPermissionsResult, while wallpaperPending ties a direct wallpaper change to the toast
 * shown by the wallpaper-changed receiver.
 */
package com.mivorio.dev759040.app1011918;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery210991 extends MivorioActivity implements ItemClickListener {

	/**
	 * Binds one square thumbnail per entry of the photo index array; the item count is that
	 * array's length, so positions map one-to-one onto its file names.
	 */
	public static final class GalleryGridAdapter extends RecyclerView.Adapter {
		private ImageLoader imageLoader = null;
		private final LayoutInflater inflater;
		/**
		 * The array is read once in the constructor, so the list of names is fixed for the
		 * adapter's lifetime.
		 */
		int photoIndexArrayRes = R.array.Gallery210991_photo_index_files;
		Resources resources;
		String[] photoFiles;
		private ItemClickListener clickListener;
		private int thumbSize;

		public GalleryGridAdapter(final Context context, int thumbSize, ItemClickListener clickListener) {
			this.inflater = LayoutInflater.from(context);
			this.imageLoader = ImageLoader.getInstance(context);
			this.resources = context.getResources();
			photoFiles = resources.getStringArray(photoIndexArrayRes);
			this.thumbSize = thumbSize;
			this.clickListener = clickListener;
		}
		
		@Override
		public int getItemCount() {
			return photoFiles.length;
		}

		/**
		 * Builds the asset path for this position, tags the image view with it, then asks the
		 * loader; a non-null drawable is shown at once and the tag is cleared, while a null result
		 * leaves the tag holding the path and sets no image here.
		 */
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ThumbnailHolder thumbnailHolder = (ThumbnailHolder)holder;

			if (thumbnailHolder != null && thumbnailHolder.thumbnail != null) {
				final int photoIndex = position;
				final String asset = "Gallery210991/gallery_1011918_759040_210991/" + photoFiles[photoIndex];

				ThumbnailCallback thumbLoader = new ThumbnailCallback(thumbnailHolder.thumbnail, asset);
				// The tag is set before loadThumbnail, so a recycled holder already carries its
				// new path while the load runs.
				thumbnailHolder.thumbnail.setTag(asset);
				BitmapDrawable bitmap = imageLoader.loadThumbnail(asset, thumbLoader);

				if (bitmap != null) {
					thumbnailHolder.thumbnail.setImageDrawable(bitmap);
					thumbnailHolder.thumbnail.setTag(null);
				}
			}
		}

		/**
		 * Inflates a fresh entry layout for each holder and hands it the square size computed in
		 * onCreate and the activity as click listener.
		 */
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View layout = inflater.inflate(R.layout.index_grid_entry, parent, false);
			ThumbnailHolder holder = new ThumbnailHolder(layout, thumbSize, clickListener);
			return holder;
		}

		/**
		 * One grid cell; it forwards taps as the current adapter position and offers a long-press
		 * context menu only when wallpaper or sharing is enabled.
		 */
		public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements
				View.OnClickListener, View.OnCreateContextMenuListener {

			ImageView thumbnail = null;
			private ItemClickListener listener;

			public ThumbnailHolder(View view, int thumbSize, ItemClickListener listener) {
				super(view);
				this.listener = listener;
				view.setOnClickListener(this);
				// These are static fields of the activity, read as each holder is built, so a
				// holder made while both are false never gets a context menu.
				if (wallpaperEnabled || shareEnabled) {
					view.setOnCreateContextMenuListener(this);
				}
				thumbnail = view.findViewById(R.id.thumbnail);

				// Forces the image view to thumbSize by thumbSize, replacing whatever size the
				// entry layout declared.
				if (thumbnail != null) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							thumbSize,
							thumbSize);
					thumbnail.setLayoutParams(params);
				}
			}
			/**
			 * The position is read at click time rather than stored at bind time, so it follows
			 * the item after inserts or moves; RecyclerView reports NO_POSITION (-1) while a
			 * layout is pending.
			 */
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.openPhotoDetail(getAdapterPosition());
				}
			}

			/**
			 * Each item carries the adapter position as its item id and the action as its group
			 * id, which is how onContextItemSelected knows what to do and to which photo; with
			 * both flags on the menu has two entries.
			 */
			@Override
			public void onCreateContextMenu(
					ContextMenu menu,
					View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				int position = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperEnabled) {
					menu.add(
							GROUP_WALLPAPER,
							position,
							0,
							R.string.photo_context_menu_wallpaper);
				}
				if (shareEnabled) {
					menu.add(
							GROUP_SHARE,
							position,
							0,
							R.string.photo_context_menu_share);
				}

			}
		}

	}

	/**
	 * Feature switches read by the holders and the menu handlers; wallpaperEnabled is fixed once,
	 * when the class is loaded.
	 */
	private static boolean shareEnabled = true;
	private static boolean wallpaperEnabled = !FeatureCheck.isWallpaperDisabled();
	private static MivorioActivity.AppHelper parentChecker = new MivorioActivity.AppHelper();
	GalleryGridAdapter photoAdapter;
	/**
	 * Context-menu group ids; they must stay distinct from each other and from group 2, which
	 * onContextItemSelected ignores.
	 */
	static final int GROUP_WALLPAPER = 1;
	static final int GROUP_SHARE = 3;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	/**
	 * Set to 2 before asking for storage permission; onRequestPermissionsResult acts only on 2.
	 */
	int permissionRequestCode;
	/**
	 * Photo position kept across the asynchronous permission request so the grant callback knows
	 * which photo to apply.
	 */
	private int pendingPosition;

	/**
	 * -1 means not yet read; onCreate loads it from the app config only in that case.
	 */
	int colorTheme = -1;
	private int selectedIndex = -1;
	/**
	 * True from a direct wallpaper set until the wallpaper-changed broadcast arrives or the set
	 * fails; only while it is true does the receiver show the success toast.
	 */
	private boolean wallpaperPending = false;

	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	private int thumbnailSize = 0;
	private int columnCount = 0;
	private int layoutType;

	/**
	 * Layout type 1 selects the grid with spacing in onCreate; 0 or any other value gives a plain
	 * vertical list.
	 */
	public Gallery210991() {
		this.layoutType = 1;
	}

	/**
	 * Copies the photo asset into a folder under the public Pictures directory and returns a file
	 * Uri for the copy. For wallpaper the base name becomes "wallpaper" with the asset's own
	 * extension, so beach.png is exported as wallpaper.png, or as wallpaper1.png if that name is
	 * taken; otherwise the asset's own name is kept. After a successful copy it asks the media
	 * scanner to scan the new file.
	 */
	private Uri exportPhotoUri(int photoIndex, boolean forWallpaper) {
		Uri sourceUri = null;
		Uri destinationUri = null;
		File exportedFile = null;

		// get the asset path from the photo index
		String asset = getPhotoAssetPath(photoIndex);

		// first part is if the media is stored in an asset
		if (asset != "") {
			sourceUri = Uri.parse(asset);

			if (sourceUri != null) {
				// figure out the file name we'll use in local storage
				String fileName = sourceUri.getLastPathSegment();
				String fileExtension = fileName.substring(fileName.lastIndexOf("."));

				if (forWallpaper) {
					if (fileName == null || "".equals(fileName)) {
						fileName = "wallpaper";
						fileExtension = ".jpg";
					} else {
						fileExtension = fileName.substring(fileName.lastIndexOf("."));
						fileName = "wallpaper";
					}
				} else if (fileName == null || "".equals(fileName)) {
					fileName = "image";
					fileExtension = ".jpg";
				}

				// create the export directory if it doesn't exist
				File path;
				// getExternalStoragePublicDirectory exists from Froyo on; older releases build the
				// same Pictures path by hand under the external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					path = new File(Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
							File.separator + "sample photo gallery");
				} else {
					path = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
							+ File.separator + "sample photo gallery");
				}

				// mkdirs creates the folder and any missing parents in one call.
				if (!path.exists()) {
					path.mkdirs();
				}
				String directory = path.getAbsolutePath();

				// make sure the file name is unique so we don't overwrite anything
				String uniqueFileUri = null;
				if (directory != null) {
					uniqueFileUri = uniqueFileUri(directory, fileName, fileExtension);
				}

				if (uniqueFileUri != null) {
					destinationUri = Uri.parse(uniqueFileUri);

					if (destinationUri != null) {
						exportedFile = new File(destinationUri.getPath());
					}
				}

				if (exportedFile != null) {
					try {
						// openFd throws IOException for an asset stored compressed in the package;
						// that, like any copy failure, lands in the catch, which deletes the
						// partly written file.
						AssetFileDescriptor fileDescriptor = getResources().getAssets()
								.openFd(asset);
						copyAssetToFile(fileDescriptor, exportedFile);
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
								destinationUri));
					} catch (IOException e) {
						e.printStackTrace();
						exportedFile.delete();
					}

				}
			}
		}

		// return the Uri of the exported file; a failed copy leaves no file behind it
		return destinationUri;
	}

	private static String uniqueFileUri(
			String directoryPath,
			String initialFileName,
			String fileExtension) {
		String fileName = initialFileName + fileExtension;
		int duplicateCount = 0;
		File directory = new File(directoryPath, fileName);

		while (directory.exists()) {
			fileName = initialFileName + (++duplicateCount) + fileExtension;
			directory = new File(directoryPath, fileName);
		}

		String uniqueFileUri = "file://" + directoryPath + File.separator + fileName;
		return uniqueFileUri;
	}

	/**
	 * Streams the asset in 8192-byte chunks until read returns -1, so a 20000-byte asset is
	 * written as 8192, 8192 and 3616 bytes. Both streams are closed in finally, and any
	 * IOException is logged and rethrown, so exportPhotoUri can delete the file.
	 */
	private static void copyAssetToFile(AssetFileDescriptor fileDescriptor, File outputFile)
			throws IOException {
		InputStream in = null;
		OutputStream out = null;

		try {
			in = new BufferedInputStream(fileDescriptor.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(outputFile));

			// copy the file contents to the output stream
			byte[] buffer = new byte[8192];
			for (int len; (len = in.read(buffer)) != -1;) {
				out.write(buffer, 0, len);
			}

		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Closing the buffered output stream flushes its last bytes, so a failure while
			// closing is rethrown just like a failure while copying.
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Looks up the file name by position in a different array from the adapter's, so both arrays
	 * must list the photos in the same order; the name is returned with the gallery's asset folder
	 * prefixed.
	 */
	private String getPhotoAssetPath(int photoIndex) {
		String asset = "";
		Resources photoResources = getResources();
		String[] photoFiles = photoResources
				.getStringArray(R.array.Gallery210991_photo_files);
		if (photoFiles[photoIndex] != "") {
			asset = "Gallery210991/gallery_1011918_759040_210991/" + photoFiles[photoIndex];
		}
		return asset;
	}

	/**
	 * Sets the chosen photo as wallpaper by one of two routes. Before Gingerbread, unless
	 * WallpaperHelper asks for a chooser, the asset stream goes straight to WallpaperManager.
	 * Otherwise the photo is exported, matched to or added as a MediaStore image, and offered to
	 * other apps through an ACTION_ATTACH_DATA chooser.
	 */
	private void applyWallpaper(int photoIndex) {
		if (wallpaperEnabled) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.useSetAsChooser()) {
				// older devices set the wallpaper directly from the asset
				String asset = getPhotoAssetPath(photoIndex);
				if (asset != "") {
					try {
						// Set before setStream so the wallpaper-changed broadcast that a
						// successful change sends finds it true; cleared again if opening or
						// writing the asset fails.
						wallpaperPending = true;
						InputStream in = getResources().getAssets().open(asset);
						try {
							WallpaperManager.getInstance(this).setStream(in);
						} finally {
							// The asset stream is closed even when setStream throws.
							in.close();
						}
						getActivityTitleForAnalytics();
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
								.show();
					}
				}
				// Devices on this route never reach the export and chooser steps.
				return;
			}

			if (wallpaperEnabled) {
				String asset = getPhotoAssetPath(photoIndex);

				if (asset != "") {

					Uri wallpaperUri = exportPhotoUri(photoIndex, wallpaperEnabled);

					File wallpaperFile = new File(wallpaperUri.getPath());
					String filePath = wallpaperFile.getAbsolutePath();

					ContentResolver cr = getContentResolver();
					// Looks for a MediaStore row whose DATA column equals the exported file's
					// absolute path, so a file the scanner has already indexed is reused rather
					// than inserted again.
					Cursor cursor = cr
							.query(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									new String[] {
											MediaStore.Images.Media._ID
									},
									MediaStore.Images.Media.DATA + "=? ",
									new String[] {
										filePath
									},
									null);
					final Uri imageUri;

					if (cursor != null && cursor.moveToFirst()) {
						int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
						int id = cursor.getInt(columnIndex);

						Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
						// The row id is appended to the images content Uri, so id 42 gives that
						// Uri followed by /42.
						imageUri = Uri.withAppendedPath(baseUri, String.valueOf(id));
					} else {
						// With no row yet, inserting the path creates one; if the file does not
						// exist the Uri stays null and no chooser starts.
						if (wallpaperFile.exists()) {
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, filePath);

							imageUri = getContentResolver()
									.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											values);
						} else {
							imageUri = null;
						}
					}
					if (cursor != null) {
						cursor.close();
					}

					if (imageUri != null) {
						// ACTION_ATTACH_DATA asks the receiving app to use the image; the grant
						// flags give whichever app is chosen access to the content Uri, and the
						// "mimeType" extra repeats the type for receivers that read it.
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(imageUri, "image/*");
						intent.putExtra("mimeType", "image/*");
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
								| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

						String title = getString(R.string.set_as_chooser_title);
						Intent chooserIntent = Intent.createChooser(intent, title);
						chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						getActivityTitleForAnalytics();

						try {
							startActivity(chooserIntent);
						} catch (ActivityNotFoundException ex) {
							// When no app can take the chooser, WallpaperHelper's fallback handler
							// is used if present; otherwise the direct setStream route runs with
							// the same pending-flag handling as on older devices.
							if (WallpaperHelper.hasFallbackHandler()) {
								WallpaperHelper.openFallbackHandler(this);
								return;
							}

							// no chooser available, set the wallpaper directly
							try {
								if (asset != "") {
									try {
										wallpaperPending = true;
										InputStream in = getResources().getAssets().open(asset);
										try {
											WallpaperManager.getInstance(this).setStream(in);
										} finally {
											in.close();
										}
										getActivityTitleForAnalytics();
									} catch (IOException e) {
										wallpaperPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
												.show();
									}
								}
							} catch (NullPointerException e) {}
						}
					}
				}
			}
		}
	}

	/**
	 * ItemClickListener interface for opening photo detail
	 */
	@Override
	public final void openPhotoDetail(int photoIndex) {
		// Resolves the detail activity by class name at run time and passes the tapped position as
		// "index_position"; CLEAR_TOP clears any activities above an existing instance of it, and
		// if the class cannot be loaded the tap does nothing.
		try {
			final String detailClass = "com.mivorio.dev759040.app1011918.Gallery210991_Content";
			final Class<?> cls = Class.forName(detailClass);

			Intent intent = new Intent(this, cls);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("index_position", photoIndex);
			IntentLauncher.launch(this, intent);
		} catch (ClassNotFoundException e) {
			// Can't start detail activity
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		// The same string resource is used as the toolbar title in onCreate.
		return getString(R.string.Gallery210991_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isParentReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Item ids are adapter positions and group ids are actions, as set in ThumbnailHolder; an
		// id of -1 goes straight to the base class, and every handled group, including the no-op
		// group 2, returns true.
		int photoIndex = item.getItemId();
		if (photoIndex == -1) {
			return super.onContextItemSelected(item);
		}
		boolean result = true;

		switch (item.getGroupId()) {
			case GROUP_WALLPAPER: {
				if (wallpaperEnabled) {
					// The request code and position are stored before any prompt because the
					// answer arrives later in onRequestPermissionsResult.
					permissionRequestCode = 2;
					pendingPosition = photoIndex;

					if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						// When Android reports that a rationale should be shown, a dialog explains
						// first and only OK sends the request; Cancel leaves the position stored
						// but unused.
						if (ActivityCompat.shouldShowRequestPermissionRationale(this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							String message = getString(R.string.file_save_permission_request);

							final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
										case DialogInterface.BUTTON_POSITIVE:
											ActivityCompat
													.requestPermissions(
															Gallery210991.this,
															new String[] {
																	Manifest.permission.WRITE_EXTERNAL_STORAGE
															},
															permissionRequestCode);
											break;
										case DialogInterface.BUTTON_NEGATIVE:
											// Permission denied
											break;
									}
								}
							};

							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setMessage(message)
									.setPositiveButton(android.R.string.ok, listener)
									.setNegativeButton(android.R.string.cancel, listener);
							final AlertDialog dialog = builder.create();

							dialog.show();
						} else {
							ActivityCompat.requestPermissions(
									this,
									new String[] {
										Manifest.permission.WRITE_EXTERNAL_STORAGE
									},
									permissionRequestCode);
						}
					} else {
						// Permission is already held, so the wallpaper is applied at once.
						applyWallpaper(pendingPosition);
					}
				}
				break;
			}

			case 2:
				break;

			case GROUP_SHARE: {
				if (shareEnabled) {
					Intent intent = (shareEnabled) ? getShareIntent(photoIndex) : null;
					// A null intent, as returned when sharing is off or the asset path is empty,
					// starts nothing.
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			}

			default:
				result = super.onContextItemSelected(item);
				break;
		}

		return result;
	}

	/**
	 * Builds a share chooser for a content Uri made of the provider authority ending in
	 * FileAssetProvider followed by the asset path; no file is exported here. The type is
	 * image/jpeg for every photo.
	 */
	private Intent getShareIntent(int photoIndex) {
		Intent intent = null;

		if (shareEnabled) {
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/jpeg");

			Uri sourceUri = null;

			// get the asset path from the photo index
			String asset = getPhotoAssetPath(photoIndex);

			// first part is if the media is stored in an asset
			if (asset != "") {
				sourceUri = Uri
						.parse("content://com.mivorio.dev759040.app1011918.provider.FileAssetProvider/"
								+ asset);

				intent.putExtra(Intent.EXTRA_STREAM, sourceUri);
				intent = Intent.createChooser(intent,
						getString(R.string.share_using));
			} else {
				intent = null;
			}
		}

		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Paired with unregisterReceiver in onDestroy, so the receiver lives exactly as long as
		// this activity instance.
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);

		if (colorTheme == -1) {
			colorTheme = AppConfigReader.getColorTheme(this);
		}
		setToolbarTitle(R.string.Gallery210991_activity_title);

		float gridSpacing = 4.0F;
		
		recyclerView = findViewById(R.id.recycler);
		
		if (recyclerView != null) {
			WindowManager manager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
			Display display = manager.getDefaultDisplay();

			// Thumbnails start at a third of the shorter display side, and the column count is
			// rounded up so the tiles fill the width: on 1080 by 1920 the size is 360 with 3
			// columns; on 1920 by 1080, 1920/360 gives 5 with a remainder, so there are 6 columns
			// of 320.
			thumbnailSize = Math.min((display.getWidth() / 3), display.getHeight() / 3);
			columnCount = display.getWidth() / thumbnailSize;
			columnCount += (columnCount < ((double)display.getWidth() / thumbnailSize) ? 1 : 0);
			thumbnailSize = display.getWidth() / columnCount;
			
			recyclerView.setHasFixedSize(true);
 
			// The layout manager and the spacing decoration below must both follow layoutType, so
			// the grid gets spacing and the list does not.
			switch (this.layoutType) {
				case 0:
					layoutManager = new LinearLayoutManager(this);
					break;
				case 1:
					layoutManager = new GridLayoutManager(this, columnCount);
					break;
				default:
					layoutManager = new LinearLayoutManager(this);
					break;
			}
			recyclerView.setLayoutManager(layoutManager);
			
			photoAdapter = new GalleryGridAdapter(this, thumbnailSize, this);

			switch (this.layoutType) {
				case 0:
					break;
				case 1: 
					recyclerView.addItemDecoration(
		                    new GridSpacingDecoration(this, gridSpacing));
					break;
				default:
					break;
			}
			recyclerView.setAdapter(photoAdapter);
		}

		// (optionally) add an ad to the bottom of the screen
		LinearLayout adLayout = findViewById(R.id.contentAdLayout);
		// Also called again from onDelayedAdLoad.
		AdHelper.loadAd(this, adLayout);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		return result;
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		
		// (optionally) add an ad to the bottom of the screen
		LinearLayout adLayout = findViewById(R.id.contentAdLayout);
		AdHelper.loadAd(this, adLayout);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Without unregistering, the registered receiver would outlive the destroyed activity.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean pass = super.onOptionsItemSelected(item);
		return pass;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only code 2 is handled here; the stored position is applied only when the first result
		// is granted, so a denial or an empty result from a cancelled request does nothing.
		switch (requestCode) {
			case 2: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					applyWallpaper(pendingPosition);
				}
				break;
			}

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void setContentView() {
		// Supplies the layout in which onCreate looks for the recycler view and the ad container.
		setContentView(R.layout.photo_index_main);
	}

	/**
	 * Shows the success toast only for changes begun by this screen's direct route, the only place
	 * that sets wallpaperPending, and then clears the flag so a later change by any other app
	 * shows nothing.
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver {
		
		private WallpaperChangeReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(
						context,
						R.string.wallpaper_set_successfully,
						Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
}
