/*
 * Rebuilds the list of local recording events from the .mp4 files in the recordings folder. run
 * does nothing without storage permission; with it, it lists matching file names, parses each one
 * into a CameraEvent and replaces the event store's local events with the result. A name is parsed
 * as a 23-character timestamp, then a camera name and numeric id separated by '#', and names that
 * do not fit are skipped rather than stopping the scan.
 */
package app.tasks;

import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.data.model.events.CameraEvent;

import permission.PermissionChecker;

import io.reactivex.annotations.NonNull;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import util.DateFormats;
import util.StorageDirs;

import logging.Logger2;

public class RecordingScanTask implements Runnable {

    public static final String TAG = "CheckDEventsTask";

    public final PermissionChecker permissionChecker;

    public RecordingScanTask(PermissionChecker permissionChecker) {
        this.permissionChecker = permissionChecker;
    }

    @Override
    public void run() {
        if (permissionChecker.hasStoragePermission()) {
            List<String> fileList = listRecordingFiles();
            List<CameraEvent> events = toCameraEvents(fileList);
            // Replaces the list even when it is empty, so recordings deleted from disk also
            // disappear from the store.
            M2Application.getEventStore().setLocalEvents(events);
        }
    }

    @NonNull
    public final List<String> listRecordingFiles() {
        List<String> fileList = new ArrayList<>();
        File recordingsDir = new File(StorageDirs.getRecordingsPath(null));
        Logger2.d(TAG, "getFileList: " + recordingsDir.getPath());
        if (recordingsDir.exists()) {
            String[] files = recordingsDir.list((dir, name) -> isMp4File(dir, name));
            // File.list returns null when the folder cannot be read, which leaves the returned
            // list empty.
            if (files != null) {
                Collections.addAll(fileList, files);
            }
        }
        return fileList;
    }

    @NonNull
    public final List<CameraEvent> toCameraEvents(List<String> eventStrings) {
        List<CameraEvent> events = new ArrayList<>();
        for (String eventString : eventStrings) {
            CameraEvent event = parseCameraEvent(eventString);
            if (event != null) {
                events.add(event);
            }
        }
        return events;
    }

    /**
     * The match is case-sensitive, so ".MP4" files are skipped; dir is not used.
     */
    public static boolean isMp4File(File dir, String s) {
        return s.endsWith(".mp4");
    }

    public final CameraEvent parseCameraEvent(String eventString) {
        try {
            // Parse timestamp.
            if (eventString.length() < 23) return null;
            String datetime = eventString.substring(0, 23);
            String modifiedEventString = eventString.substring(23).trim();
            // Parse camera name and ID.
            if (modifiedEventString.indexOf('-') > 0) {
                // A name containing '-', as in "Front-Cam#12.mp4", is cut to "Front", which has no
                // '#' and is rejected below.
                modifiedEventString = modifiedEventString.substring(0, modifiedEventString.lastIndexOf('-'));
            } else {
                // Without a '-' the extension is dropped, so "Front#12.mp4" becomes "Front#12";
                // with no '.' at all, lastIndexOf returns -1 and substring throws, which the outer
                // catch turns into null.
                modifiedEventString = modifiedEventString.substring(0, modifiedEventString.lastIndexOf('.'));
            }
            String[] sections = modifiedEventString.split("#");
            // Exactly one '#' is required, so "Front#12" gives name "Front" and id 12; "Front#"
            // splits to a single part because trailing empty strings are dropped.
            if (sections.length != 2) return null;
            String name = sections[0];
            int id;
            try {
                id = Integer.parseInt(sections[1]);
            } catch (NumberFormatException e) {
                return null;
            }
            // Create recording event.
            Date date = DateFormats.getEventDateFormat().parse(datetime);
            CameraEvent event = new CameraEvent(id, name, date.getTime(), eventString);
            // Stores the full path so the event can find the file again, while the plain file name
            // is kept as the event text.
            event.setFilePath(new File(StorageDirs.getRecordingsPath(null), eventString).getPath());
            return event;
        } catch (StringIndexOutOfBoundsException | ParseException e) {
            return null;
        }
    }
}
