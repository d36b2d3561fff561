package com.evralix.util;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The H.264 parameter sets (SPS and PPS) of the aircraft's live picture for each picture-size
 * index the camera reports, and that picture's size. Each set is a complete NAL unit with the
 * 00 00 00 01 start code, built for a Baseline-profile stream of that size.
 */
public class SpsPpsUtils {

    /** Index -> {width, height}: 0 and 2 are 720P, 1 and 0x65 (1 on newer protocols) 480P, 3 1080P. */
    private static int[] size(byte index) {
        switch (index & 0xFF) {
            case 1:
            case 0x65:
            case 11:
                return new int[]{854, 480};
            case 3:
                return new int[]{1920, 1080};
            default:
                return new int[]{1280, 720};
        }
    }

    public int getVideoW(byte index) {
        return size(index)[0];
    }

    public int getVideoH(byte index) {
        return size(index)[1];
    }

    /** [SPS, PPS] for the index. */
    public List<byte[]> getSpsAndPPS(byte index) {
        int[] wh = size(index);
        List<byte[]> sets = new ArrayList<byte[]>(2);
        sets.add(sps(wh[0], wh[1]));
        sets.add(pps());
        return sets;
    }

    private static byte[] sps(int width, int height) {
        int mbWidth = (width + 15) / 16;
        int mbHeight = (height + 15) / 16;
        int cropRight = (mbWidth * 16 - width) / 2;
        int cropBottom = (mbHeight * 16 - height) / 2;
        BitWriter w = new BitWriter();
        w.bits(66, 8);          // profile_idc: Baseline
        w.bits(0xC0, 8);        // constraint_set0_flag, constraint_set1_flag
        w.bits(40, 8);          // level_idc 4.0
        w.ue(0);                // seq_parameter_set_id
        w.ue(0);                // log2_max_frame_num_minus4
        w.ue(2);                // pic_order_cnt_type
        w.ue(1);                // max_num_ref_frames
        w.bits(0, 1);           // gaps_in_frame_num_value_allowed_flag
        w.ue(mbWidth - 1);
        w.ue(mbHeight - 1);
        w.bits(1, 1);           // frame_mbs_only_flag
        w.bits(1, 1);           // direct_8x8_inference_flag
        boolean crop = cropRight != 0 || cropBottom != 0;
        w.bits(crop ? 1 : 0, 1);
        if (crop) {
            w.ue(0);
            w.ue(cropRight);
            w.ue(0);
            w.ue(cropBottom);
        }
        w.bits(0, 1);           // vui_parameters_present_flag
        return nal(0x67, w.finish());
    }

    private static byte[] pps() {
        BitWriter w = new BitWriter();
        w.ue(0);                // pic_parameter_set_id
        w.ue(0);                // seq_parameter_set_id
        w.bits(0, 1);           // entropy_coding_mode_flag (CAVLC)
        w.bits(0, 1);           // bottom_field_pic_order_in_frame_present_flag
        w.ue(0);                // num_slice_groups_minus1
        w.ue(0);                // num_ref_idx_l0_default_active_minus1
        w.ue(0);                // num_ref_idx_l1_default_active_minus1
        w.bits(0, 1);           // weighted_pred_flag
        w.bits(0, 2);           // weighted_bipred_idc
        w.ue(0);                // pic_init_qp_minus26 (se 0)
        w.ue(0);                // pic_init_qs_minus26 (se 0)
        w.ue(0);                // chroma_qp_index_offset (se 0)
        w.bits(1, 1);           // deblocking_filter_control_present_flag
        w.bits(0, 1);           // constrained_intra_pred_flag
        w.bits(0, 1);           // redundant_pic_cnt_present_flag
        return nal(0x68, w.finish());
    }

    /** Start code, NAL header, then the payload with emulation-prevention bytes inserted. */
    private static byte[] nal(int header, byte[] rbsp) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(1);
        out.write(header);
        int zeros = 0;
        for (byte b : rbsp) {
            if (zeros >= 2 && (b & 0xFF) <= 3) {
                out.write(3);
                zeros = 0;
            }
            out.write(b);
            zeros = b == 0 ? zeros + 1 : 0;
        }
        return out.toByteArray();
    }

    private static class BitWriter {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int current;
        private int count;

        void bits(int value, int n) {
            for (int i = n - 1; i >= 0; i--) {
                current = (current << 1) | ((value >> i) & 1);
                if (++count == 8) {
                    out.write(current);
                    current = 0;
                    count = 0;
                }
            }
        }

        /** Unsigned Exp-Golomb code. */
        void ue(int value) {
            int v = value + 1;
            int len = 32 - Integer.numberOfLeadingZeros(v);
            bits(0, len - 1);
            bits(v, len);
        }

        /** Adds the RBSP stop bit and pads to a whole byte. */
        byte[] finish() {
            bits(1, 1);
            while (count != 0) {
                bits(0, 1);
            }
            return out.toByteArray();
        }
    }
}
