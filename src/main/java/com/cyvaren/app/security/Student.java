/*
 * A person record with three uses: a Room row in the students table, a Gson model with the
 * server's field names, and a Parcelable passed between screens. The parcel constructor and
 * writeToParcel must keep the same field order.
 */
package com.cyvaren.app.security;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

/**
 * A user the gate can recognise (student, staff or parent), from users/data, kept in the local
 * store with the fingerprint template enrolled on this device.
 */
@Entity(tableName = "students")
public class Student implements Parcelable {

    @PrimaryKey
    @SerializedName("id")
    public int id;

    /**
     * Raw template bytes; both Parcel helpers accept a null array.
     */
    @SerializedName("fingerprint")
    public byte[] fingerprint;

    @SerializedName("user_type")
    public String user_type;

    @SerializedName("name")
    public String name;

    @SerializedName("avatar")
    public String avatar;

    @SerializedName("parent_name")
    public String parent_name;

    @SerializedName("parent_avatar")
    public String parent_avatar;

    public Student() {
    }

    @Ignore
    protected Student(Parcel in) {
        // Reads in exactly the order writeToParcel writes; changing one without the other shifts
        // every field after it.
        id = in.readInt();
        fingerprint = in.createByteArray();
        user_type = in.readString();
        name = in.readString();
        avatar = in.readString();
        parent_name = in.readString();
        parent_avatar = in.readString();
    }

    public static final Creator<Student> CREATOR = new Creator<Student>() {
        @Override
        public Student createFromParcel(Parcel in) {
            return new Student(in);
        }

        @Override
        public Student[] newArray(int size) {
            return new Student[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeByteArray(fingerprint);
        dest.writeString(user_type);
        dest.writeString(name);
        dest.writeString(avatar);
        dest.writeString(parent_name);
        dest.writeString(parent_avatar);
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    @NonNull
    @Override
    public String toString() {
        // Leaves out the fingerprint and avatar fields, so logs show only the id, name and type.
        return "Student{id=" + id + ", name=" + name + ", user_type=" + user_type + "}";
    }
}
