/*
 * Holds the parsed reply of an init request as a three-level model: a top-level status, message
 * and data block. The data block carries a device id, a game section with a code, a numeric login
 * flag and three URLs, plus lists of in-app events and OAuth provider names. Field names match the
 * JSON keys so Gson can fill them by reflection, except device_id, which is read from the key id.
 * A shared instance is exposed through getInstance, and every field stays mutable through its
 * setter.
 */
package com.example.indofunsdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SdkInitResult {

    /**
     * Created eagerly when the class loads; getInstance always returns this same object, so
     * setters called on it are seen by every caller that uses getInstance.
     */
    private static final SdkInitResult mInstance=new SdkInitResult();

    private DataBean data;
    private String message;
    private int status;
    /**
     * Private so other code cannot call new; Gson builds objects through reflection and is not
     * stopped by this, so any instance it creates is separate from mInstance.
     */
    private SdkInitResult() {
    }

    public static SdkInitResult getInstance() {
        return mInstance;
    }

    public DataBean getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Fields missing from the JSON stay null after Gson parsing, including game and both lists, so
     * callers get null rather than an empty object or empty list.
     */
    public static class DataBean {
        /**
         * Maps the JSON key id onto device_id; a key literally named device_id in the JSON would
         * not be read into this field.
         */
        @SerializedName(value = "id")
        private String device_id;
        private GameBean game;
        private List<InAppEventsBean> in_app_events;
        private List<String> oauth_providers;

        public String getDevice_id() {
            return device_id;
        }

        public GameBean getGame() {
            return game;
        }

        public List<InAppEventsBean> getIn_app_events() {
            return in_app_events;
        }

        public List<String> getOauth_providers() {
            return oauth_providers;
        }

        public void setDevice_id(String id) {
            this.device_id = id;
        }

        public void setGame(GameBean game) {
            this.game = game;
        }

        public void setIn_app_events(List<InAppEventsBean> in_app_events) {
            this.in_app_events = in_app_events;
        }

        public void setOauth_providers(List<String> oauth_providers) {
            this.oauth_providers = oauth_providers;
        }

        public static class GameBean {
            private String code;
            /**
             * Declared as an int, so the JSON value must be numeric; a JSON true or false here
             * makes Gson parsing throw.
             */
            private int default_login_playnow;
            private String eula_url;
            private String game_event_url;
            private String game_support_url;

            public String getCode() {
                return code;
            }

            public int getDefault_login_playnow() {
                return default_login_playnow;
            }

            public String getEula_url() {
                return eula_url;
            }

            public String getGame_event_url() {
                return game_event_url;
            }

            public String getGame_support_url() {
                return game_support_url;
            }

            public void setCode(String code) {
                this.code = code;
            }

            public void setDefault_login_playnow(int default_login_playnow) {
                this.default_login_playnow = default_login_playnow;
            }

            public void setEula_url(String eula_url) {
                this.eula_url = eula_url;
            }

            public void setGame_event_url(String game_event_url) {
                this.game_event_url = game_event_url;
            }

            public void setGame_support_url(String game_support_url) {
                this.game_support_url = game_support_url;
            }
        }

        /**
         * One entry of the in_app_events list, each with its own id, name and token strings as
         * sent in the JSON.
         */
        public static class InAppEventsBean {
            private String id;
            private String name;
            private String token;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getToken() {
                return token;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setToken(String token) {
                this.token = token;
            }
        }
    }
}
