/*
 * Builds an ffmpeg command line for a numeric quality level, splits it into an argument array and
 * passes it to the native compress library, which returns a result code. The static block loads
 * the library when the class initializes. If loading fails, the class cannot initialize and runCMD
 * cannot be reached.
 */
package com.evralix.library;

public class GduCompressVideo {

    static {
        System.loadLibrary("compress");
    }

    /**
     * run command
     *
     * @param cmd run command
     * @return result code of the native command
     */
    public native int runCMD(String[] cmd);


    /**
     * Example: quality 3 with in.mp4 and out.mp4 produces the array [ffmpeg, -i, in.mp4, -y, -c:v,
     * libx264, ..., -crf, 25, -b:a, 128K, out.mp4], and the native return code is passed back
     * unchanged.
     */
    public int ffmpegCMDRun(String inputFileName, String outPutFileName, byte byQuality) {
        String cmdString = getCmd(byQuality, inputFileName, outPutFileName);
        // The split is on runs of spaces or tabs, so any whitespace inside a file name also
        // separates it into extra arguments.
        String t[] = cmdString.split("[ \\t]+");
        return runCMD(t);
    }

    private String getCmd(byte byQuality, String inputFileName, String outPutFileName) {
        // This default applies to any quality outside 1 to 8: no scaling, faster preset, CRF 28.
        String cmdStr = "ffmpeg -i " + inputFileName +
                " -y -c:v libx264 -c:a aac -preset faster -crf 28 -b:a 128K " + outPutFileName;

        switch (byQuality) {
            // Levels 1 to 4 scale to 640 pixels wide with height -2, which keeps the aspect ratio
            // and an even height. They use the ultrafast preset with CRF 20, 23, 25 and 28; a
            // higher CRF gives smaller, lower-quality output.
            case 1:
                cmdStr = "ffmpeg -i " + inputFileName +
                        " -y -c:v libx264 -c:a aac -vf scale=640:-2 " +
                        "-preset ultrafast -crf 20 -b:a 128K " + outPutFileName;
                break;
            case 2:
                cmdStr = "ffmpeg -i " + inputFileName +
                        " -y -c:v libx264 -c:a aac -vf scale=640:-2 " +
                        "-preset ultrafast -crf 23 -b:a 128K " + outPutFileName;
                break;
            case 3:
                cmdStr = "ffmpeg -i " + inputFileName +
                        " -y -c:v libx264 -c:a aac -vf scale=640:-2 " +
                        "-preset ultrafast -crf 25 -b:a 128K " + outPutFileName;
                break;
            case 4:
                cmdStr = "ffmpeg -i " + inputFileName +
                        " -y -c:v libx264 -c:a aac -vf scale=640:-2 " +
                        "-preset ultrafast -crf 28 -b:a 128K " + outPutFileName;
                break;

            // Levels 5 to 8 keep the source resolution and vary only preset and CRF: 5 is
            // ultrafast/22, 6 superfast/25, 7 veryfast/25, 8 veryfast/28.
            case 5:
                cmdStr = "ffmpeg -i " + inputFileName +
                        " -y -c:v libx264 -c:a aac " +
                        "-preset ultrafast -crf 22 -b:a 128K " + outPutFileName;
                break;
            case 6:
                cmdStr = "ffmpeg -i " + inputFileName +
                        " -y -c:v libx264 -c:a aac " +
                        "-preset superfast -crf 25 -b:a 128K " + outPutFileName;
                break;
            case 7:
                cmdStr = "ffmpeg -i " + inputFileName +
                        " -y -c:v libx264 -c:a aac " +
                        "-preset veryfast -crf 25 -b:a 128K " + outPutFileName;
                break;
            case 8:
                cmdStr = "ffmpeg -i " + inputFileName +
                        " -y -c:v libx264 -c:a aac " +
                        "-preset veryfast -crf 28 -b:a 128K " + outPutFileName;
                break;
            default:

                break;
        }
        return cmdStr;
    }
}
