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

/**
 * Read-only provider that serves files from the app assets. The URI path without its leading slash
 * is the asset name.
 */
public class FileAssetProvider
  extends ContentProvider
{
  private AssetManager assetManager;
  
  private static String buildErrorMessage(Uri paramUri)
  {
    return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, new Object[] { paramUri });
  }
  
  /**
   * Writes are not supported and change nothing.
   */
  @Override
  public int delete(Uri paramUri, String paramString, String[] paramArrayOfString)
  {
    return 0;
  }
  
  @Override
  public String getType(Uri paramUri)
  {
    // Every URI is reported as JPEG, whatever the asset holds.
    return "image/jpeg";
  }
  
  @Override
  public Uri insert(Uri paramUri, ContentValues paramContentValues)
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
  public AssetFileDescriptor openAssetFile(Uri paramUri, String paramString)
    throws FileNotFoundException
  {
    // Drops the leading "/", so "/img/a.jpg" opens the asset "img/a.jpg".
    String path = TextUtils.isEmpty(paramUri.getPath()) ? null : paramUri.getPath().substring(1);
    if (path == null) {
      throw new FileNotFoundException(buildErrorMessage(paramUri));
    }
    try
    {
      // openFd throws IOException for compressed assets or missing ones, which surfaces here as
      // FileNotFoundException.
      return this.assetManager.openFd(path);
    }
    catch (IOException localIOException)
    {
      throw new FileNotFoundException(buildErrorMessage(paramUri));
    }
  }
  
  @Override
  public ParcelFileDescriptor openFile(Uri paramUri, String paramString)
  {
    return null;
  }
  
  @Override
  public AssetFileDescriptor openTypedAssetFile(Uri paramUri, String paramString, Bundle paramBundle)
    throws FileNotFoundException
  {
    String path = TextUtils.isEmpty(paramUri.getPath()) ? null : paramUri.getPath().substring(1);
    if (path == null) {
      throw new FileNotFoundException(buildErrorMessage(paramUri));
    }
    try
    {
      return this.assetManager.openFd(path);
    }
    catch (IOException localIOException)
    {
      throw new FileNotFoundException(buildErrorMessage(paramUri));
    }
  }
  
  @Override
  public Cursor query(Uri paramUri, String[] paramArrayOfString1, String paramString1, String[] paramArrayOfString2, String paramString2)
  {
    // A length of 0 means unknown.
    long l = 0L;
    String path = TextUtils.isEmpty(paramUri.getPath()) ? null : paramUri.getPath().substring(1);
    if (path != null)
    {
      try
      {
        AssetFileDescriptor localAssetFileDescriptor = this.assetManager.openFd(path);
        if (localAssetFileDescriptor != null)
        {
          l = localAssetFileDescriptor.getLength();
          try
          {
            // A failed close is ignored because the length has already been read.
            localAssetFileDescriptor.close();
          }
          catch (IOException localIOException1) {}
        }
      }
      catch (IOException localIOException2)
      {
        // the size stays unknown and the _size column is left out
        l = 0L;
      }
    }
    // The value order in each row must match its column array.
    String[] columns = l == 0L ? new String[] { "_display_name", "mime_type", "_data" }
        : new String[] { "_display_name", "_size", "mime_type", "_data" };
    MatrixCursor localMatrixCursor = new MatrixCursor(columns);
    localMatrixCursor.addRow(l == 0L ? new Object[] { paramUri.getLastPathSegment(), "image/jpeg", paramUri.getLastPathSegment() }
        : new Object[] { paramUri.getLastPathSegment(), Long.valueOf(l), "image/jpeg", paramUri.getLastPathSegment() });
    return localMatrixCursor;
  }
  
  @Override
  public int update(Uri paramUri, ContentValues paramContentValues, String paramString, String[] paramArrayOfString)
  {
    return 0;
  }
}
