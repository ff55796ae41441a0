/*
 * Holds the tutorialSetting section that MobileAPI.queryTutorialGuide requests: texts for the exit
 * and skip buttons plus an ordered list of steps, each with a text and an audio string.
 */
package com.renberia.app.api;

import java.io.Serializable;
import java.util.List;

public class TutorialSettingConfig implements Serializable {

    private TutorialSettingDTO tutorialSetting;

    public TutorialSettingDTO getTutorialSetting() {
        return tutorialSetting;
    }

    public void setTutorialSetting(TutorialSettingDTO tutorialSetting) {
        this.tutorialSetting = tutorialSetting;
    }

    /**
     * Static nested, unlike the inner classes in PayPageSettingEntity, so it can be created
     * without an outer TutorialSettingConfig.
     */
    public static class TutorialSettingDTO implements Serializable {

        private String exitButton;
        private String skipButton;
        /**
         * The List keeps the steps in the order they arrive, and the field stays null until it is
         * set.
         */
        private List<TutorialStepConfigDTO> tutorialStepConfig;

        public String getExitButton() {
            return exitButton;
        }

        public void setExitButton(String exitButton) {
            this.exitButton = exitButton;
        }

        public String getSkipButton() {
            return skipButton;
        }

        public void setSkipButton(String skipButton) {
            this.skipButton = skipButton;
        }

        public List<TutorialStepConfigDTO> getTutorialStepConfig() {
            return tutorialStepConfig;
        }

        public void setTutorialStepConfig(List<TutorialStepConfigDTO> tutorialStepConfig) {
            this.tutorialStepConfig = tutorialStepConfig;
        }

        /**
         * Each step pairs a text string with an audio string; neither is checked or parsed here.
         */
        public static class TutorialStepConfigDTO implements Serializable {

            private String text;
            private String audio;

            public String getText() {
                return text;
            }

            public void setText(String text) {
                this.text = text;
            }

            public String getAudio() {
                return audio;
            }

            public void setAudio(String audio) {
                this.audio = audio;
            }
        }
    }
}
