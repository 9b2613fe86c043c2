/*
 * Describes one walkthrough screen as four Android resource ids (image, overlay colour, title,
 * message) that can be passed between components as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the fields in the same order, since the ints carry no names.
 * createFragment hands the page to WalkthroughFragmentFactory to build the screen.
 */
package com.norlenex.nubo.feature.walkthrough.page;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import walkthroughfragments.WalkthroughFragmentFactory;

public class WalkthroughPage implements Parcelable {

  @DrawableRes
  public int imageResId;

  @ColorRes
  public int overlayColorId;

  @StringRes
  public int titleStringId;

  @StringRes
  public int messageStringId;

  public static WalkthroughPage create(@DrawableRes int imageResId, @ColorRes int overlayColorId, @StringRes int titleStringId, @StringRes int messageStringId) {
    return new WalkthroughPage(imageResId, overlayColorId, titleStringId, messageStringId);
  }

  public WalkthroughPage(@DrawableRes int imageResId, @ColorRes int overlayColorId, @StringRes int titleStringId, @StringRes int messageStringId) {
    this.imageResId = imageResId;
    this.overlayColorId = overlayColorId;
    this.titleStringId = titleStringId;
    this.messageStringId = messageStringId;
  }

  /**
   * Leaves every resource id at 0 so a subclass can set only the fields it needs.
   */
  public WalkthroughPage() {
  }

  public Fragment createFragment() {
    return WalkthroughFragmentFactory.create(this);
  }

  @DrawableRes
  public int getImageResId() {
    return imageResId;
  }

  @StringRes
  public int getMessageStringId() {
    return messageStringId;
  }

  @ColorRes
  public int getOverlayColorId() {
    return overlayColorId;
  }

  @StringRes
  public int getTitleStringId() {
    return titleStringId;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Write order is image, overlay, title, message; the Parcel constructor reads them back in
    // exactly this order, so adding or reordering a field means changing both.
    dest.writeInt(this.imageResId);
    dest.writeInt(this.overlayColorId);
    dest.writeInt(this.titleStringId);
    dest.writeInt(this.messageStringId);
  }

  public WalkthroughPage(Parcel in) {
    this.imageResId = in.readInt();
    this.overlayColorId = in.readInt();
    this.titleStringId = in.readInt();
    this.messageStringId = in.readInt();
  }

  /**
   * Android uses this to rebuild pages from a Parcel; each instance it creates is a plain
   * WalkthroughPage.
   */
  public static final Parcelable.Creator<WalkthroughPage> CREATOR = new Parcelable.Creator<WalkthroughPage>() {
    @Override
    public WalkthroughPage createFromParcel(Parcel source) {
      return new WalkthroughPage(source);
    }

    @Override
    public WalkthroughPage[] newArray(int size) {
      return new WalkthroughPage[size];
    }
  };
}
