/*
 * Carries an image view's geometry (four rectangles, a scale factor and a scale type) in a form
 * that can be written to a Parcel and rebuilt from one. The public constructor copies the given
 * rectangles into RectF objects this class owns. writeToParcel writes the four rectangles, the
 * scale and the scale type in a fixed order, and the Parcel constructor reads them back in the
 * same order, so the two must always change together.
 */
package com.belrevex.us.widget.photozoomview;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

public class InternalViewInfo implements Parcelable {
    RectF mRect = new RectF();
    RectF mLocalRect = new RectF();
    RectF mImgRect = new RectF();
    RectF mWidgetRect = new RectF();
    float mScale;
    ImageView.ScaleType mScaleType;

    public InternalViewInfo(RectF rect, RectF locrect, RectF imgRect,
                     RectF widgetRect, float scale, ImageView.ScaleType scaleType) {
        // set copies the coordinates, so later edits to the caller's RectF objects do not reach
        // this snapshot.
        mRect.set(rect);
        mLocalRect.set(locrect);
        mImgRect.set(imgRect);
        mWidgetRect.set(widgetRect);
        mScale = scale;
        mScaleType = scaleType;
    }

    /**
     * The two framework methods only delegate to the typed helpers above them, and
     * createFromParcel ends in the protected Parcel constructor.
     */
    public static final Creator<InternalViewInfo> CREATOR = new Creator() {
        public InternalViewInfo[] newInfoArray(int size) {
            return new InternalViewInfo[size];
        }

        public InternalViewInfo readFromParcel(Parcel source) {
            return new InternalViewInfo(source);
        }

        @Override
        public Object[] newArray(int size) {
            return this.newInfoArray(size);
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return this.readFromParcel(source);
        }
    };

    protected InternalViewInfo(Parcel in) {
        this.mRect = in.readParcelable(RectF.class.getClassLoader());
        this.mLocalRect = in.readParcelable(RectF.class.getClassLoader());
        this.mImgRect = in.readParcelable(RectF.class.getClassLoader());
        this.mWidgetRect = in.readParcelable(RectF.class.getClassLoader());
        this.mScale = in.readFloat();
        int tmpMScaleType = in.readInt();
        // -1 marks a null scale type; any other value is an ordinal used as an index into
        // ScaleType.values().
        this.mScaleType = tmpMScaleType == -1 ? null : ImageView.ScaleType.values()[tmpMScaleType];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.mRect, 0);
        dest.writeParcelable(this.mLocalRect, 0);
        dest.writeParcelable(this.mImgRect, 0);
        dest.writeParcelable(this.mWidgetRect, 0);
        dest.writeFloat(this.mScale);
        // A null scale type is written as -1 and any other as its enum ordinal, which is the
        // encoding the Parcel constructor decodes.
        dest.writeInt(this.mScaleType == null ? -1 : this.mScaleType.ordinal());
    }
}
