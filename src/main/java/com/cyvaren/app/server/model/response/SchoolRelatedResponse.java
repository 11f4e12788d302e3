/*
 * Gson model for lists of school reference options, each entry an EntClass holding just an id and
 * a name.
 */
package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SchoolRelatedResponse implements Serializable {


    public static class EntClass {
        @SerializedName("id")
        public Integer id;
        @SerializedName("name")
        public String name;

        /**
         * Equal only to another EntClass with the same id, names ignored; this entry's id must be
         * non-null.
         */
        @Override
        public boolean equals(Object obj) {
            if(obj instanceof  EntClass)
            {
                return  id.equals(((EntClass) obj).id);
            }
            return false;
        }

        /**
         * Returns the bare name, so printing or concatenating an EntClass shows its name.
         */
        @Override
        public String toString() {
            return name;
        }
    }

    @SerializedName("classes")
    public List<EntClass> classes = null;



    /**
     * The sections key lands in a field named division.
     */
    @SerializedName("sections")
    public List<EntClass> division = null;

    @SerializedName("departments")
    public List<EntClass> departments = null;

    @SerializedName("sessions")
    public List<EntClass> sessions = null;

    @SerializedName("teams")
    public List<EntClass> teams = null;

    @SerializedName("clubs")
    public List<EntClass> clubs = null;

    @SerializedName("school_types")
    public List<EntClass> schoolTypes = null;
}
