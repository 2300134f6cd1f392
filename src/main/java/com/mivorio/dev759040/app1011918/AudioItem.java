package com.mivorio.dev759040.app1011918;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds no state. writeToParcel writes nothing and createFromParcel reads nothing, so every
 * parcelled instance comes back as a new empty one.
 */
public final class AudioItem
  implements Parcelable
{
  public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator() {
    @Override
    public final Object createFromParcel(Parcel paramAnonymousParcel)
    {
      return new AudioItem((byte)0);
    }
    
    @Override
    public final Object[] newArray(int paramAnonymousInt)
    {
      return new AudioItem[paramAnonymousInt];
    }
  };
  
  private AudioItem() {}
  
  AudioItem(byte paramByte)
  {
    this();
  }
  
  @Override
  public final int describeContents()
  {
    return 0;
  }
  
  @Override
  public final void writeToParcel(Parcel paramParcel, int paramInt) {}
}
