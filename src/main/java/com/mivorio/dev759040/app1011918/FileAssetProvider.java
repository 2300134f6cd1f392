/*
 * Serves files bundled in the app's assets through content URIs, using the URI path without its
 * leading slash as the asset name. Both open methods return a descriptor from AssetManager. An
 * empty path or a failed open is turned into FileNotFoundException with a localized message. query
 * answers with one row of name, size, MIME type and data. Writes change nothing: delete and update
 * return 0, insert returns null, and getType always reports JPEG.
 */
package com.mivorio.dev759040.app1011918;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider
  extends ContentProvider
{
  /**
   * Set in onCreate and read by both open methods and by query.
   */
  private AssetManager assetManager;
  
  private static String buildErrorMessage(Uri uri)
  {
    return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
  }
  
  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs)
  {
    return 0;
  }
  
  @Override
  public String getType(Uri uri)
  {
    return "image/jpeg";
  }
  
  @Override
  public Uri insert(Uri uri, ContentValues values)
  {
    return null;
  }
  
  @Override
  public boolean onCreate()
  {
    this.assetManager = getContext().getAssets();
    return true;
  }
  
  @Override
  public AssetFileDescriptor openAssetFile(Uri uri, String mode)
    throws FileNotFoundException
  {
    // For example, the path /pics/a.jpg becomes the asset name pics/a.jpg, and an empty path gives
    // null. openFd only works for assets stored uncompressed, and its IOException is reported as
    // FileNotFoundException.
    String path = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1);
    if (path == null) {
      throw new FileNotFoundException(buildErrorMessage(uri));
    }
    try
    {
      return this.assetManager.openFd(path);
    }
    catch (IOException e)
    {
      throw new FileNotFoundException(buildErrorMessage(uri));
    }
  }
  
  @Override
  public ParcelFileDescriptor openFile(Uri uri, String mode)
  {
    return null;
  }
  
  @Override
  public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
    throws FileNotFoundException
  {
    // The MIME filter and options are ignored, and the same asset is opened as in openAssetFile.
    String path = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1);
    if (path == null) {
      throw new FileNotFoundException(buildErrorMessage(uri));
    }
    try
    {
      return this.assetManager.openFd(path);
    }
    catch (IOException e)
    {
      throw new FileNotFoundException(buildErrorMessage(uri));
    }
  }
  
  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
  {
    // A length of 0 stands for an unknown size, so an empty asset also loses the _size column.
    long length = 0L;
    String path = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1);
    if (path != null)
    {
      try
      {
        AssetFileDescriptor fileDescriptor = this.assetManager.openFd(path);
        if (fileDescriptor != null)
        {
          length = fileDescriptor.getLength();
          try
          {
            // Only the length is needed, so the descriptor is closed at once and a failure to
            // close is ignored.
            fileDescriptor.close();
          }
          catch (IOException ignored) {}
        }
      }
      catch (IOException e)
      {
        // the size stays unknown and the _size column is left out
        length = 0L;
      }
    }
    // Columns and row values must line up, so the same length test picks both. _display_name and
    // _data both hold the last path segment.
    String[] columns = length == 0L ? new String[] { "_display_name", "mime_type", "_data" }
        : new String[] { "_display_name", "_size", "mime_type", "_data" };
    MatrixCursor cursor = new MatrixCursor(columns);
    cursor.addRow(length == 0L ? new Object[] { uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment() }
        : new Object[] { uri.getLastPathSegment(), length, "image/jpeg", uri.getLastPathSegment() });
    return cursor;
  }
  
  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
  {
    return 0;
  }
}
