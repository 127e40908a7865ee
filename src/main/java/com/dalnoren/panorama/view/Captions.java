/*
 * Parses subtitle lines in SRT form into Caption records with start and end times in seconds.
 * setCaptionsRAW consumes the caller's list, reading each entry as an index line, a timestamp line
 * and text lines up to a blank line. Entries whose index or timestamp do not match are dropped,
 * and an exception ends only the current entry, not the call. Captions accumulate across calls.
 */
package com.dalnoren.panorama.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Captions extends TextView {

    /**
     * Kept in input order; nothing here clears it.
     */
    ArrayList<Caption> captions = new ArrayList<Caption>();

    public Captions(Context context) {
        super(context);
    }

    public Captions(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Captions(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     *
     * @param lines expects the subtitle file split into its lines. ex:
     *      "
     *      1
     *      00:00:12,229 --> 00:00:13,653
     *      caption text
     *
     *      2
     *      etc....
     *      "
     */
    public void setCaptionsRAW(ArrayList<String> lines) {

        Pattern patternIndex = Pattern.compile("^\\s*([0-9]+)\\s*$");
        // Groups 1 to 4 are the start hours, minutes, seconds and milliseconds; groups 5 to 8 are
        // the end.
        Pattern patternTimestamp = Pattern.compile("^\\s*([0-9]+):([0-9]+):([0-9]+),([0-9]+)\\s*-->\\s*([0-9]+):([0-9]+):([0-9]+),([0-9]+)\\s*$");

         while (lines.size()>0){
            Throwable errEx = null;

            try {
                // Fewer than three remaining lines throw IndexOutOfBoundsException, caught below;
                // the list is then empty and the loop ends.
                String cIndex = lines.remove(0);
                String cTimeStamp = lines.remove(0);
                StringBuffer sbText = new StringBuffer(lines.remove(0));

                // Only an exactly empty string ends the text; a line of spaces counts as text.
                while (lines.size()>0 && !"".equals(lines.get(0))){
                    sbText.append("\n");
                    sbText.append(lines.remove(0));
                }

                Matcher matcherIndex = patternIndex.matcher(cIndex);
                Matcher matcherTimestamp = patternTimestamp.matcher(cTimeStamp);

                if (matcherIndex.matches() && matcherTimestamp.matches()) {
                    // Example: 00:00:12,229 gives 0 * 3600 + 0 * 60 + 12 + 229 / 1000 = 12.229
                    // seconds; the millisecond digits are always divided by 1000, so ,5 adds
                    // 0.005.
                    double startTime = (double)Integer.parseInt(matcherTimestamp.group(1)) * 60.0d * 60.0d;
                    startTime +=  (double)Integer.parseInt(matcherTimestamp.group(2)) * 60.0d;
                    startTime +=  (double)Integer.parseInt(matcherTimestamp.group(3));
                    startTime +=  (double)Integer.parseInt(matcherTimestamp.group(4))/1000.0d;

                    double endTime = (double)Integer.parseInt(matcherTimestamp.group(5)) * 60.0d * 60.0d;
                    endTime +=  (double)Integer.parseInt(matcherTimestamp.group(6)) * 60.0d;
                    endTime +=  (double)Integer.parseInt(matcherTimestamp.group(7));
                    endTime +=  (double)Integer.parseInt(matcherTimestamp.group(8))/1000.0d;

                    Caption caption = new Caption(Integer.parseInt(matcherIndex.group(1)), startTime, endTime, sbText.toString());
                    captions.add(caption);
                }

            } catch (Throwable ex) {
                errEx = ex;
            }

            // Skip the blank lines between entries
            while (lines.size()>0 && "".equals(lines.get(0))) {
                // Dropping every blank line leaves the next entry's index line at the head of the
                // list.
                lines.remove(0);
            }
        }
    }

    final static class Caption {
        public int index;
        public double startTime;
        public double endTime;
        public String text;

        public Caption(int index, double startTime, double endTime, String text) {
            this.index = index;
            this.startTime = startTime;
            this.endTime = endTime;
            this.text = text;
        }

        @Override
        public String toString(){
            return "c: " + index + "\n" + startTime + "-->" + endTime + "\ntext: " + text;
        }
    }
}
