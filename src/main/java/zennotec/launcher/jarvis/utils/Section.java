package zennotec.launcher.jarvis.utils;

import java.util.ArrayList;

/**
 * One drawer section: its header letter (empty in date order) and its apps.
 */
public class Section {
    private final String sectionName;
    private final ArrayList<PInfo> sectionPInfo;

    public Section(String sectionName, ArrayList<PInfo> sectionPInfo) {
        this.sectionName = sectionName;
        this.sectionPInfo = sectionPInfo;
    }

    public String getSectionName() {
        return sectionName;
    }

    public ArrayList<PInfo> getSectionPInfo() {
        return sectionPInfo;
    }
}
