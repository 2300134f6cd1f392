/*
 * A Parcelable with no state. writeToParcel writes nothing and the creator returns a new instance
 * without reading the parcel.
 */
package com.mivorio.dev759040.app1011918;

import android.os.Parcel;
import android.os.Parcelable;

public final class AudioItem
  implements Parcelable
{
  public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
    @Override
    public final AudioItem createFromParcel(Parcel source)
    {
      return new AudioItem();
    }
    
    @Override
    public final AudioItem[] newArray(int size)
    {
      return new AudioItem[size];
    }
  };
  
  /**
   * Being private, this constructor leaves CREATOR as the only way to make instances.
   */
  private AudioItem() {}
  
  @Override
  public final int describeContents()
  {
    return 0;
  }
  
  @Override
  public final void writeToParcel(Parcel dest, int flags) {}
}
