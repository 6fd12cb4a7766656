/*
 * Holds 3D storyboard morphing settings as plain data: a list of named, weighted morphing entries
 * and a list of named, weighted target levels, each of which may carry one factor descriptor
 * pairing a morph name with an operation code. All state is set through constructors or setters
 * and read back through getters, with no validation and no cross-checking between the two lists.
 */
package com.meicam.effect.sdk;

import java.util.ArrayList;
import java.util.List;

public class NvsStoryboard3DMorphingData extends NvsArbitraryData {
    public static final int FactorOperationType_None = 0;
    public static final int FactorOperationType_OneMinus = 1;
    public static final int FactorOperationType_Source = 2;

    /**
     * Both lists start empty, so the getters return a non-null list until a setter replaces it;
     * the getters hand out this same list object, so adding to the returned list changes this
     * object.
     */
    private List<MorphingInfo> mMorphingInfoList = new ArrayList<>();
    private List<TargetLevelDesc> mTargetLevelDescList = new ArrayList<>();

    public List<MorphingInfo> getMorphingInfoList() {
        return mMorphingInfoList;
    }

    public List<TargetLevelDesc> getTargetLevelDescList() {
        return mTargetLevelDescList;
    }

    /**
     * Keeps the caller's list reference instead of copying it, so later changes to that list show
     * up here.
     */
    public void setMorphingInfoList(List<MorphingInfo> mMorphingInfoList) {
        this.mMorphingInfoList = mMorphingInfoList;
    }

    public void setTargetLevelDescList(List<TargetLevelDesc> mTargetLevelDescList) {
        this.mTargetLevelDescList = mTargetLevelDescList;
    }

    public static class MorphingInfo {
        private String name ;
        private float weight;

        public MorphingInfo(String name, float weight) {
            this.name = name;
            this.weight = weight;
        }
        /**
         * Leaves name null and weight 0 until the setters run.
         */
        public MorphingInfo(){

        }

        public String getName() {
            return name;
        }

        public float getWeight() {
            return weight;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setWeight(float weight) {
            this.weight = weight;
        }
    }

    public static class TargetLevelDesc {
        private String name;
        private float weight;
        /**
         * Null until setTargetLevelFactorDesc is called, since no constructor sets it.
         */
        private TargetLevelFactorDesc mTargetLevelFactorDesc;


        public String getName() {
            return name;
        }


        public TargetLevelFactorDesc getTargetLevelFactorDesc() {
            return mTargetLevelFactorDesc;
        }


        public float getWeight() {
            return weight;
        }

        public void setName(String name) {
            this.name = name;
        }


        public void setTargetLevelFactorDesc(TargetLevelFactorDesc mTargetLevelFactorDesc) {
            this.mTargetLevelFactorDesc = mTargetLevelFactorDesc;
        }


        public void setWeight(float weight) {
            this.weight = weight;
        }


        public static class TargetLevelFactorDesc {
            private String morphName;
            /**
             * Stored as given with no check, so values other than the constants 0, 1 and 2 are
             * kept unchanged.
             */
            private int opType;

            public TargetLevelFactorDesc(int opType, String morphName) {
                this.opType = opType;
                this.morphName = morphName;
            }

            /**
             * Leaves morphName null and opType 0, which equals FactorOperationType_None.
             */
            public TargetLevelFactorDesc (){
            }

            public String getMorphName() {
                return morphName;
            }

            public int getOpType() {
                return opType;
            }

            public void setMorphName(String morphName) {
                this.morphName = morphName;
            }

            public void setOpType(int opType) {
                this.opType = opType;
            }
        }

    }


}
