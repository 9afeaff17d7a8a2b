/*
 * Parcelable holder for a download's progress: an integer state code plus downloaded, total and
 * rate values as doubles. The Parcel constructor and writeToParcel must handle the fields in the
 * same order (state, downloaded, total, rate), or values end up in the wrong fields. CREATOR lets
 * Android rebuild instances from a Parcel.
 */
package com.melvalia.video.status.whatsapp.download

import android.os.Parcel
import android.os.Parcelable

class DownloadInfo() : Parcelable {
    var state: Int = 0
    var downloaded = 0.0
    var total = 0.0
    var rate = 0.0

    constructor(parcel: Parcel) : this() {
        state = parcel.readInt()
        downloaded = parcel.readDouble()
        total = parcel.readDouble()
        rate = parcel.readDouble()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(state)
        parcel.writeDouble(downloaded)
        parcel.writeDouble(total)
        parcel.writeDouble(rate)
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DownloadInfo> = ParcelCreator()
    }

    /**
     * createFromParcel delegates to the Parcel constructor; newArray returns a null-filled array
     * of the requested size.
     */
    private class ParcelCreator : Parcelable.Creator<DownloadInfo> {
        override fun createFromParcel(parcel: Parcel): DownloadInfo {
            return DownloadInfo(parcel)
        }

        override fun newArray(size: Int): Array<DownloadInfo?> {
            return arrayOfNulls(size)
        }
    }
}
