/*
 * Gson model for a school's reference data: classes with their subjects, division arms,
 * departments, assignment subjects, class divisions with sections, and class teachers. Class and
 * DivisionArm can each turn themselves into a SchoolRelatedResponse.EntClass, the plain
 * id-and-name shape. getAssignedDivisions builds the division list from the sections nested in
 * classDivisions and falls back to the flat divisionArm list when there are no class divisions.
 */
package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetSchoolDataResponse implements Serializable {

    @SerializedName("classes")
    public List<Class> classes = null;
    @SerializedName("division_arm")
    public List<DivisionArm> divisionArm = null;

    @SerializedName("departments")
    public List<Department> departments ;


    @SerializedName("assignment_subjects")
    public List<AssignmentSubject> assignmentSubjects ;

    @SerializedName("classes_divisions")
    public List<ClassDivision> classDivisions ;

    @SerializedName("class_teachers")
    public List<ClassTeacher> classTeachers ;


    public class Class implements Serializable{

        @SerializedName("id")
        public Integer id;
        @SerializedName("values")
        public String values;

        /**
         * Equality is by id alone; the argument is cast to Class without a type check, and its id
         * must be non-null for the call.
         */
        @Override
        public boolean equals(Object obj) {
            Class other = (Class) obj;
            return other.id.equals(id);
        }

        @SerializedName("subjects")
        public List<Subject> subjects = null;

        /**
         * Copies id and values into a new EntClass, with values becoming name. For example, id 4
         * with values JSS1 yields an EntClass whose toString is JSS1 and which equals any EntClass
         * with id 4.
         */
        public SchoolRelatedResponse.EntClass getClassDetail()
        {
            SchoolRelatedResponse.EntClass ec = new SchoolRelatedResponse.EntClass();
            ec.id = id;
            ec.name = values;
            return ec;
        }


        public class Subject implements Serializable{

            @SerializedName("id")
            public Integer id;
            @SerializedName("subject_name")
            public String subjectName;
            @SerializedName("department")
            public String departmentName;

        }

    }

    public class AssignmentSubject implements Serializable {

        @SerializedName("id")
        public Integer id;

        @SerializedName("subject_name")
        public String subjectName;

        @SerializedName("class_id")
        public Integer classId;
        @SerializedName("class")
        public String className;
        @SerializedName("department")
        public String departmentName;

        @SerializedName("department_id")
        public Integer departmentId;
    }

    public class Department implements Serializable {

        @SerializedName("id")
        public Integer id;

        @SerializedName("values")
        public String values;
    }

    public class ClassTeacher implements Serializable {

        @SerializedName("id")
        public Integer id;

        @SerializedName("name")
        public String name;

        @SerializedName("class_id")
        public Integer class_id;

        @SerializedName("class_name")
        public String class_name;
        @SerializedName("section_id")
        public Integer section_id;

        @SerializedName("section_name")
        public String section_name;

        /**
         * department_id is a String here, unlike the Integer department ids elsewhere in this
         * model.
         */
        @SerializedName("department_id")
        public String department_id;

        @SerializedName("department_name")
        public String department_name;

        @SerializedName("avatar")
        public String avatar;
    }

    public class Section implements Serializable {
        @SerializedName("id")
        public int id;
        @SerializedName("name")
        public String name;
    }

    public class ClassDivision implements Serializable {

        @SerializedName("id")
        public int id;
        @SerializedName("name")
        public String name;
        @SerializedName("sections")
        public List<Section> sections;

    }

    /**
     * Flattens every section of every class division into DivisionArm entries and keeps only the
     * first entry for each name, because contains relies on DivisionArm.equals, which compares
     * values only. For example, divisions with sections {1 Gold, 2 Blue} and {3 Gold} give [1
     * Gold, 2 Blue]. A null sections list is skipped.
     */
    public List<DivisionArm> getAssignedDivisions()
    {
        List<DivisionArm> assignedDivisions = new ArrayList<>();
        if(classDivisions != null && classDivisions.isEmpty() == false)
        {
            for(ClassDivision classDivision  : classDivisions)
            {
                if(classDivision.sections != null && classDivision.sections.isEmpty() == false)
                {
                    for (Section section  : classDivision.sections)
                    {
                        DivisionArm divisionArm = new DivisionArm();
                        divisionArm.id = section.id;
                        divisionArm.values = section.name;

                        if(assignedDivisions.contains(divisionArm) == false)
                            assignedDivisions.add(divisionArm);

                    }
                }
            }
        }
        else
        {
          //fall back to all class divisions
            assignedDivisions = divisionArm;
        }

        // When classDivisions is null or empty, this returns the divisionArm field itself, not a
        // copy, so the result may be null and changes to it change the response. If divisions
        // exist but all their sections are empty, the result is an empty list rather than the
        // fallback.
        return assignedDivisions;
    }

    public class DivisionArm implements Serializable, Comparable {
        @SerializedName("id")
        public Integer id;
        @SerializedName("values")
        public String values;

        public SchoolRelatedResponse.EntClass getDivisionDetails()
        {
            SchoolRelatedResponse.EntClass divisionArm = new SchoolRelatedResponse.EntClass();
            divisionArm.name = values;
            divisionArm.id = id;

            return divisionArm;
        }

        /**
         * Orders by values with String.compareTo, so the order is case-sensitive; anything that is
         * not a DivisionArm compares as 0.
         */
        @Override
        public int compareTo(Object o) {

            if(o instanceof DivisionArm)
            {
                return values.compareTo(((DivisionArm) o).values);
            }

            return 0;
        }

        /**
         * Matches on values alone, so id is ignored; a non-DivisionArm argument falls back to
         * identity.
         */
        @Override
        public boolean equals(Object obj) {
            if(obj instanceof DivisionArm)
                return values.equals(((DivisionArm) obj).values);

            return super.equals(obj);
        }
    }

}
