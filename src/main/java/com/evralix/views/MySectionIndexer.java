package com.evralix.views;

import android.widget.SectionIndexer;

import com.evralix.beans.CityInfo;
import com.evralix.util.spellUtil;

import java.util.List;

/**
 * Letter sections of the country list (sorted by pinyin): a section is a letter of alphabet, and
 * an entry belongs to the section of the first pinyin letter of its name.
 */
public class MySectionIndexer implements SectionIndexer {

    private final String[] sections;
    /** Section of each list position. */
    private final int[] sectionOfPosition;

    public MySectionIndexer(List<CityInfo> items, String alphabet) {
        sections = new String[alphabet.length()];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = String.valueOf(alphabet.charAt(i));
        }
        sectionOfPosition = new int[items.size()];
        for (int i = 0; i < items.size(); i++) {
            String name = items.get(i).name;
            String letters = name == null ? "" : spellUtil.getFirstPinYin(name);
            // Names that do not start with a letter of alphabet go to section 0.
            int index = letters.length() == 0 ? 0 : alphabet.indexOf(Character.toUpperCase(letters.charAt(0)));
            sectionOfPosition[i] = Math.max(0, index);
        }
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    /**
     * The first position of the section, or of the next section that has entries when this one
     * has none; the list size past the last section.
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < sectionOfPosition.length; i++) {
            if (sectionOfPosition[i] >= section) {
                return i;
            }
        }
        return sectionOfPosition.length;
    }

    @Override
    public int getSectionForPosition(int position) {
        if (sectionOfPosition.length == 0) {
            return 0;
        }
        return sectionOfPosition[Math.max(0, Math.min(position, sectionOfPosition.length - 1))];
    }
}
