/*
 * Pairs an operation type code with the Parcelable arguments for that operation so the two can
 * cross an Android Parcel together. When reading, the type that was written decides whose class
 * loader restores params: the download, upload, delete or create-folder info class.
 */
package com.xiaomi.cloudkit.filesync.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class FileOperation implements Parcelable {
    public static final Parcelable.Creator<FileOperation> CREATOR = new Parcelable.Creator<FileOperation>() {
        @Override
        public FileOperation createFromParcel(Parcel parcel) {
            return new FileOperation(parcel);
        }

        @Override
        public FileOperation[] newArray(int i) {
            return new FileOperation[i];
        }
    };
    /**
     * Type codes are written as plain ints, and the Parcel constructor maps each known code to its
     * params class.
     */
    public static final int TYPE_CREATE_FOLDER = 4;
    public static final int TYPE_DOWNLOAD = 1;
    public static final int TYPE_FILE_DELETE = 3;
    public static final int TYPE_UPLOAD = 2;
    private Parcelable params;
    private int type;

    /**
     * Leaves type at 0, which matches no constant, and params null until the setters run.
     */
    public FileOperation() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        FileOperation fileOperation = (FileOperation) obj;
        // params are compared with their own equals, so equality depends on the params class.
        return this.type == fileOperation.type && Objects.equals(this.params, fileOperation.params);
    }

    public Parcelable getParams() {
        return this.params;
    }

    public int getType() {
        return this.type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(Integer.valueOf(this.type), this.params);
    }

    public void setParams(Parcelable params) {
        this.params = params;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "FileOperation{type=" + this.type + ", params=" + this.params + '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.type);
        // writeParcelable also records the class name of params, and the reader resolves it with
        // the class loader chosen by type.
        parcel.writeParcelable(this.params, i);
    }

    public FileOperation(int type, Parcelable params) {
        this.type = type;
        this.params = params;
    }

    public FileOperation(Parcel parcel) {
        int type = parcel.readInt();
        this.type = type;
        // Reads params only for the four known types. For example, type 3 uses the loader of
        // DeleteItemInfo. Any other type sets params to null.
        if (type != TYPE_DOWNLOAD) {
            if (type != TYPE_UPLOAD) {
                if (type != TYPE_FILE_DELETE) {
                    if (type != TYPE_CREATE_FOLDER) {
                        this.params = null;
                        return;
                    } else {
                        this.params = parcel.readParcelable(CreateFolderInfo.class.getClassLoader());
                        return;
                    }
                }
                this.params = parcel.readParcelable(DeleteItemInfo.class.getClassLoader());
                return;
            }
            this.params = parcel.readParcelable(FileUploadInfo.class.getClassLoader());
            return;
        }
        this.params = parcel.readParcelable(FileDownloadInfo.class.getClassLoader());
    }
}
