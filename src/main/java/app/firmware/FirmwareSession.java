/*
 * Gson model of one firmware update session: its status, session string, active flag and finish
 * time, with plain getters and setters. Gson fills the public fields straight from the JSON names
 * status, session, isActive and finishedOn, so the Java field name active differs from its JSON
 * key.
 */
package app.firmware;

import com.google.gson.annotations.SerializedName;

import model.FirmwareStatus;

import java.util.Date;

public class FirmwareSession {

    @SerializedName("status")
    public FirmwareStatus status;

    @SerializedName("session")
    public String session;

    /**
     * JSON key isActive maps here; if the key is absent the field keeps its default, false.
     */
    @SerializedName("isActive")
    public boolean active;

    @SerializedName("finishedOn")
    public Date finishedOn;

    public Date getFinishedOn() {
        return finishedOn;
    }

    public String getSession() {
        return session;
    }

    public FirmwareStatus getStatus() {
        return status;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setFinishedOn(Date finishedOn) {
        this.finishedOn = finishedOn;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setStatus(FirmwareStatus status) {
        this.status = status;
    }

    /**
     * Debug text only; a null status, session or date prints as null.
     */
    @Override
    public String toString() {
        return "FirmwareSession{" +
                "_status=" + status +
                ", _session='" + session + '\'' +
                ", _isActive=" + active +
                ", _finishedOn=" + finishedOn +
                '}';
    }
}
