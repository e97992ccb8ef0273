/*
 * Groups named int constants for the types that implement this interface. No shown code reads
 * them, so their meaning lies with whatever compares against them. Changing a value changes every
 * such comparison at once.
 */
package meldevex.core.eval;

/**
 * Plain int constants shared by implementers.
 */
public interface TokenCodes {
    /**
     * Implementers inherit these as their own static fields. A field of the same name declared in
     * an implementer hides the one here.
     */
    int CODE_60 = 60;

    int CODE_3840 = 3840;
        
    int CODE_192 = 192;

    int CODE_12 = 12;

    int CODE_MINUS_1 = -1;
    int CODE_MINUS_2 = -2;
    int CODE_MINUS_3 = -3;
    int CODE_MINUS_4 = -4;
    int CODE_MINUS_5 = -5;

    int CODE_96 = 96;                
    int CODE_97 = 97;

    int CODE_28 = 28;

    int CODE_29 = 29;
    int CODE_30 = 30;
    int CODE_31 = 31;
    int CODE_88 = 88;
    int CODE_89 = 89;
    int CODE_90 = 90;
    int CODE_84 = 84;
    int CODE_80 = 80;
    int CODE_81 = 81;

    int CODE_82 = 82;

    int CODE_332 = 332;
    int CODE_333 = 333;
    int CODE_334 = 334;
    int CODE_335 = 335;
    int CODE_4428 = 4428;

    int CODE_76 = 76;
    int CODE_77 = 77;
    int CODE_78 = 78;
    int CODE_79 = 79;
    int CODE_85 = 85;
    
    int CODE_1096 = 1096;

    int CODE_840 = 840;
    int CODE_584 = 584;

    int CODE_328 = 328;
    int CODE_72 = 72;
    int CODE_68 = 68;
    int CODE_69 = 69;

    int CODE_64 = 64;
    int CODE_65 = 65;
    int CODE_66 = 66;
}
