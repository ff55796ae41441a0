/*
 * Wraps one FunctionSwitch object that holds the app's feature switches: nine booleans and three
 * ints. The ints are an immersion mode value and two limits for permission requests and hints.
 * Both classes implement Serializable, so the whole switch set can travel or be stored as one
 * object. An unset boolean reads false and an unset int reads 0, so each switch stays off unless
 * the config sets it.
 */
package com.renberia.app.manager.config.bean;

import java.io.Serializable;

// 功能开关
public class FunctionSwitchConfigBean implements Serializable {

    /**
     * Null until set, so callers must check it before reading any switch through it.
     */
    private FunctionSwitch functionSwitch;

    public FunctionSwitch getFunctionSwitch() {
        return functionSwitch;
    }

    public void setFunctionSwitch(FunctionSwitch functionSwitch) {
        this.functionSwitch = functionSwitch;
    }

    @Override
    public String toString() {
        return "FunctionSwitchConfigBean{" +
                "functionSwitch=" + functionSwitch +
                '}';
    }

    /**
     * Static nested, so it can be created and serialized without an enclosing
     * FunctionSwitchConfigBean instance.
     */
    public static  final class FunctionSwitch implements Serializable {
        private boolean descriptionDisplay; // 描述显示/隐藏 false 隐藏
        private boolean genderCollect; // 性别采集 true 开启
        private boolean creditSystem; // 是否开启积分系统 true 开启
        private boolean flower; // 是否开启送花功能 true 开启
        private boolean telePrompter; // 是否开启话本 true 开启
        private boolean workLabelDisplay; // 作品是否展示标签 true 开启
        private boolean conversationTransparency; //聊天文本透明度设置
        /**
         * continueWorkEntrance, clickEffect and the two permission limits have getters but no
         * setters in this class. Only field-level filling such as deserialization can give them
         * values; otherwise they stay false or 0.
         */
        private boolean continueWorkEntrance;

        private int immersionModeSwitch;

        private int permissionRequestLimit;
        private int permissionHintLimit;

        private boolean clickEffect;

        public boolean isClickEffect() {
            return clickEffect;
        }

        /**
         * Uses a get prefix rather than is, unlike the other boolean getters here.
         */
        public boolean getContinueWorkEntrance() {
            return continueWorkEntrance;
        }

        public int getPermissionRequestLimit() {
            return permissionRequestLimit;
        }

        public int getPermissionHintLimit() {
            return permissionHintLimit;
        }

        public int getImmersionModeSwitch() {
            return immersionModeSwitch;
        }

        public void setImmersionModeSwitch(int immersionModeSwitch) {
            this.immersionModeSwitch = immersionModeSwitch;
        }

        public boolean isConversationTransparency() {
            return conversationTransparency;
        }

        public void setConversationTransparency(boolean conversationTransparency) {
            this.conversationTransparency = conversationTransparency;
        }

        public boolean isTelePrompter() {
            return telePrompter;
        }

        public boolean isWorkLabelDisplay() {
            return workLabelDisplay;
        }

        public void setWorkLabelDisplay(boolean workLabelDisplay) {
            this.workLabelDisplay = workLabelDisplay;
        }

        public void setTelePrompter(boolean telePrompter) {
            this.telePrompter = telePrompter;
        }

        public boolean isDescriptionDisplay() {
            return descriptionDisplay;
        }

        /**
         * The parameter name differs from the field, so the assignment needs this. to reach the
         * field.
         */
        public void setDescriptionDisplay(boolean isDescriptionDisplay) {
            this.descriptionDisplay = isDescriptionDisplay;
        }

        public boolean isGenderCollect() {
            return genderCollect;
        }

        public void setGenderCollect(boolean genderCollect) {
            this.genderCollect = genderCollect;
        }

        public boolean isCreditSystem() {
            return creditSystem;
        }

        public void setCreditSystem(boolean creditSystem) {
            this.creditSystem = creditSystem;
        }

        public boolean isFlower() {
            return flower;
        }

        public void setFlower(boolean flower) {
            this.flower = flower;
        }

        /**
         * Leaves continueWorkEntrance, clickEffect and both permission limits out of the text.
         */
        @Override
        public String toString() {
            return "FunctionSwitch{" +
                    "descriptionDisplay=" + descriptionDisplay +
                    ", genderCollect=" + genderCollect +
                    ", creditSystem=" + creditSystem +
                    ", flower=" + flower +
                    ", telePrompter=" + telePrompter +
                    ", workLabelDisplay=" + workLabelDisplay +
                    ", conversationTransparency=" + conversationTransparency +
                    ", immersionModeSwitch=" + immersionModeSwitch +
                    '}';
        }
    }

}
