/*
 * Carries the outcome of one FileOperation across an Android Parcel: the operation itself, an int
 * status code and a Parcelable result. Fields are written in the order operation, code, result.
 * The Parcel constructor reads them in that order and uses the restored operation to decide
 * whether a result is read.
 */
package com.xiaomi.cloudkit.filesync.protocol;

import android.os.Parcel;
import android.os.Parcelable;

public class FileOperationResponse implements Parcelable {
    public static final Parcelable.Creator<FileOperationResponse> CREATOR = new Parcelable.Creator<FileOperationResponse>() {
        @Override
        public FileOperationResponse createFromParcel(Parcel parcel) {
            return new FileOperationResponse(parcel);
        }

        @Override
        public FileOperationResponse[] newArray(int i) {
            return new FileOperationResponse[i];
        }
    };
    private int code;
    private FileOperation fileOperation;
    private Parcelable result;

    public FileOperationResponse() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCode() {
        return this.code;
    }

    public FileOperation getFileOperation() {
        return this.fileOperation;
    }

    public Parcelable getResult() {
        return this.result;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setFileOperation(FileOperation fileOperation) {
        this.fileOperation = fileOperation;
    }

    public void setResult(Parcelable result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "FileOperationResponse{fileOperation=" + this.fileOperation + ", code=" + this.code + ", result=" + this.result + '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Both nested objects are written with flags 0 instead of the flags passed in.
        parcel.writeParcelable(this.fileOperation, 0);
        parcel.writeInt(this.code);
        parcel.writeParcelable(this.result, 0);
    }

    public FileOperationResponse(FileOperation fileOperation, int code, Parcelable result) {
        this.fileOperation = fileOperation;
        this.code = code;
        this.result = result;
    }

    public FileOperationResponse(Parcel parcel) {
        // The operation is read first because whether it is present decides if the result is read
        // at all.
        this.fileOperation = (FileOperation) parcel.readParcelable(FileOperation.class.getClassLoader());
        this.code = parcel.readInt();
        FileOperation fileOperation = this.fileOperation;
        // With no operation, the result is not read and stays null.
        if (fileOperation != null) {
            int type = fileOperation.getType();
            // Whichever branch runs, the result is restored with the class loader of
            // SyncCloudFileInfo, so the type check does not change how the result is read.
            if (type == 1 || type == 2 || type == 4) {
                this.result = parcel.readParcelable(SyncCloudFileInfo.class.getClassLoader());
            } else {
                this.result = parcel.readParcelable(SyncCloudFileInfo.class.getClassLoader());
            }
        }
    }
}
