/*
 * Pairs one reader parameter with its Value so a setting can travel as a single object, and lists
 * the barcode symbologies a scan reply can report. BarcodeReaderDevice splits a settings object
 * into an intent extra through toPair and builds one from replies in parseSettings, while
 * parseBarcode searches the symbology table by code.
 */
package ru.altato.mobileDriver.utility.reader.barcodeReader;

import util.SettingsPair;
import ru.altato.mobileDriver.utility.reader.Value;

public final class BarcodeReaderSettings {
    /**
     * Each constant's code is the number matched against the "extra_barcode_type" extra of a scan
     * reply. Codes run from 0 to 117 in declaration order, so code equals ordinal for every
     * constant but ALL.
     */
    public enum symbology {
        /**
         * Code 0 is also what parseBarcode's default yields, so NONE covers both an unmatched and
         * an unreadable type.
         */
        NONE(0, "unknown"),
        COMPOSITE_CC_A(1, "COMPOSITE_CC_A"),
        COMPOSITE_CC_B(2, "COMPOSITE_CC_B"),
        KOREAN_3_of_5(3, "KOREAN_3_of_5"),
        ISSN(4, "ISSN"),
        ISBT_128_CONCATENATION(5, "ISBT_128_CONCATENATION"),
        ISBT_128(6, "ISBT_128"),
        CODE39(7, "CODE39"),
        ITALIAN_PHARMACODE_CODE32(8, "ITALIAN_PHARMACODE_CODE32"),
        FRENCH_PHARMACODE_CIP39(9, "FRENCH_PHARMACODE_CIP39"),
        INDUSTRIAL25(10, "INDUSTRIAL25"),
        INTERLEAVED25(11, "INTERLEAVED25"),
        MATRIX25(12, "MATRIX25"),
        CODABAR(13, "CODABAR"),
        CODE93(14, "CODE93"),
        CODE128(15, "CODE128"),
        UPC_E0(16, "UPC_E0"),
        UPC_E0_WITH_ADDON2(17, "UPC_E0_WITH_ADDON2"),
        UPC_E0_WITH_ADDON5(18, "UPC_E0_WITH_ADDON5"),
        EAN8(19, "EAN8"),
        EAN8_WITH_ADDON2(20, "EAN8_WITH_ADDON2"),
        EAN8_WITH_ADDON5(21, "EAN8_WITH_ADDON5"),
        EAN13(22, "EAN13"),
        EAN13_WHITH_ADDON2(23, "EAN13_WHITH_ADDON2"),
        EAN13_WHITH_ADDON5(24, "EAN13_WHITH_ADDON5"),
        MSI(25, "MSI"),
        PLESSEY(26, "PLESSEY"),
        GS1_128_EAN128(27, "GS1_128_EAN128"),
        TELEPEN(28, "TELEPEN"),
        GS1_DATABAR_OMNIDIRECTIONAL_RSS14(29, "GS1_DATABAR_OMNIDIRECTIONAL_RSS14"),
        GS1_DATABAR_LIMITED_RSS_LIMITED(30, "GS1_DATABAR_LIMITED_RSS_LIMITED"),
        GS1_DATABAR_EXPANDED_RSS_EXPANDED(31, "GS1_DATABAR_EXPANDED_RSS_EXPANDED"),
        UPC_A(32, "UPC_A"),
        UPC_A_WITH_ADDON2(33, "UPC_A_WITH_ADDON2"),
        UPC_A_WITH_ADDON5(34, "UPC_A_WITH_ADDON5"),
        UPC_E1(35, "UPC_E1"),
        UPC_E1_WITH_ADDON2(36, "UPC_E1_WITH_ADDON2"),
        UPC_E1_WITH_ADDON5(37, "UPC_E1_WITH_ADDON5"),
        TLC39(38, "TLC39"),
        TRIOPTIC_CODE39(39, "TRIOPTIC_CODE39"),
        BOOKLAND(40, "BOOKLAND"),
        CODE11(41, "CODE11"),
        CODE39_FULL_ASCII(42, "CODE39_FULL_ASCII"),
        IATA_CODE25(43, "IATA_CODE25"),
        INDUSTRIAL25_DISCRETE25(44, "INDUSTRIAL25_DISCRETE25"),
        PDF417(45, "PDF417"),
        MICRO_PDF417(46, "MICRO_PDF417"),
        DATAMATRIX(47, "DATAMATRIX"),
        MAXICODE(48, "MAXICODE"),
        QRCODE(49, "QRCODE"),
        US_POSTNET(50, "US_POSTNET"),
        US_PLANET(51, "US_PLANET"),
        UK_POSTAL(52, "UK_POSTAL"),
        JAPAN_POSTAL(53, "JAPAN_POSTAL"),
        AUSTRALIAN_POSTAL(54, "AUSTRALIAN_POSTAL"),
        DUTCH_POSTAL(55, "DUTCH_POSTAL"),
        COMPOSITE_CC_C(56, "COMPOSITE_CC_C"),
        MACRO_PDF(57, "MACRO_PDF"),
        COUPON_CODE(58, "COUPON_CODE"),
        CHINESE_25(59, "CHINESE_25"),
        AZTEC(60, "AZTEC"),
        MICRO_QR(61, "MICRO_QR"),
        USPS_4CB(62, "USPS_4CB"),
        UPU_FICS_POSTAL(63, "UPU_FICS_POSTAL"),
        MACRO_MICROPDF417(64, "MACRO_MICROPDF417"),
        CODE49(65, "CODE49"),
        CODE16K(66, "CODE16K"),
        UPC_D(67, "UPC_D"),
        NW_7(68, "NW_7"),
        MICRO_PDF417_CCA(69, "MICRO_PDF417_CCA"),
        CANADIAN_POSTAL(70, "CANADIAN_POSTAL"),
        MACRO_QR(71, "MACRO_QR"),
        AZTEC_RUNE(72, "AZTEC_RUNE"),
        SCANLET(73, "SCANLET"),
        CUECODE(74, "CUECODE"),
        CCA_EAN_128(75, "CCA_EAN_128"),
        CCA_EAN_13(76, "CCA_EAN_13"),
        CCA_EAN_8(77, "CCA_EAN_8"),
        CCA_GS1_DATABAR_EXPANDED(78, "CCA_GS1_DATABAR_EXPANDED"),
        CCA_GS1_DATABAR_LIMITED(79, "CCA_GS1_DATABAR_LIMITED"),
        CCA_GS1_DATABAR_14(80, "CCA_GS1_DATABAR_14"),
        CCA_UPC_A(81, "CCA_UPC_A"),
        CCA_UPC_E(82, "CCA_UPC_E"),
        CCC_EAN_128(83, "CCC_EAN_128"),
        CCB_EAN_128(84, "CCB_EAN_128"),
        CCB_EAN_13(85, "CCB_EAN_13"),
        CCB_EAN_8(86, "CCB_EAN_8"),
        CCB_GS1_DATABAR_EXPANDED(87, "CCB_GS1_DATABAR_EXPANDED"),
        CCB_GS1_DATABAR_LIMITED(88, "CCB_GS1_DATABAR_LIMITED"),
        CCB_GS1_DATABAR_14(89, "CCB_GS1_DATABAR_14"),
        CCB_UPC_A(90, "CCB_UPC_A"),
        CCB_UPC_E(91, "CCB_UPC_E"),
        SIGNATURE_CAPTURE(92, "SIGNATURE_CAPTURE"),
        GS1_DATABAR_COUPON(93, "GS1_DATABAR_COUPON"),
        DOTCODE(94, "DOTCODE"),
        CODE1(95, "CODE1"),
        MERGED_COUPON(96, "MERGED_COUPON"),
        LABELCODE_IV(97, "LABELCODE_IV"),
        INFOMAIL(98, "INFOMAIL"),
        EAN13_ISBN(99, "EAN13_ISBN"),
        SWEEDISH_POST(100, "SWEEDISH_POST"),
        RM_MAILMARK(101, "RM_MAILMARK"),
        BC412(102, "BC412"),
        HAN_XIN_CODE(103, "HAN_XIN_CODE"),
        KIX_CODE(104, "KIX_CODE"),
        OCR(105, "OCR"),
        SECURE_CODE(106, "SECURE_CODE"),
        ULTRACODE(107, "ULTRACODE"),
        CODABLOCK_A(108, "CODABLOCK_A"),
        POSICODE(109, "POSICODE"),
        GRID_MATRIX(110, "GRID_MATRIX"),
        NEC25(111, "NEC25"),
        MESA(112, "MESA"),
        S25(113, "S25"),
        CHANNELCODE(114, "CHANNELCODE"),
        CODABLOCK_F(115, "CODABLOCK_F"),
        CODEZ(116, "CODEZ"),
        VERICODE(117, "VERICODE"),
        /**
         * The only negative code and the one constant whose code is not its ordinal; a reply
         * carrying type -1 resolves to ALL.
         */
        ALL(-1, "ALL");

        /**
         * Codes must stay unique: parseBarcode stops at the first constant whose code matches, so
         * a duplicate would hide the later one.
         */
        public int code;
        /**
         * Display text; only NONE's label differs from its constant name.
         */
        public String label;

        symbology(int code, String label) {
            this.code = code;
            this.label = label;
        }
    }

    /**
     * Which setting this object names; its intentKeys stem decides the extra name sent.
     */
    public BarcodeReaderParams params;
    /**
     * Its type tag picks the Java type of the extra in putSettingExtra.
     */
    public Value value;

    /**
     * The default value is empty untyped text, which putSettingExtra would send as a string extra.
     */
    public BarcodeReaderSettings(BarcodeReaderParams params) {
        this(params, new Value(""));
    }

    public BarcodeReaderSettings(BarcodeReaderParams params, Value value) {
        this.params = params;
        this.value = value;
    }

    /**
     * Used by setSettings and get to split the object into parameter and value.
     */
    public final SettingsPair<BarcodeReaderParams, Value> toPair() {
        return new SettingsPair<>(this.params, this.value);
    }
}
