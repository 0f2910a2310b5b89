/*
 * Groups integer attribute ids into fixed int arrays and gives each position a named int constant,
 * so code holding one array can read a given slot by name instead of by a bare number. There are
 * no methods or mutable fields: a caller pairs attrSetNN with the attrSetNNIndexK constants of
 * that same set, and attrSetNN[attrSetNNIndexK] is the K-th id of the set. Every array is in
 * strictly ascending order with no id repeated inside it, and the ids fall into a low range
 * (16842754 to 16844165) and a high range (2130968610 and up). The same id may appear in several
 * sets at different positions, so an index constant is meaningful only against the array of its
 * own set.
 */
package app.theme;

/**
 * Sets of attribute ids, each followed by the index of every attribute within its set.
 */
public final class StyleableIds {
    /**
     * Eight ids: three from the low range, then five from the high range, since ascending order
     * puts the low ids first. Inserting or removing an id shifts every later entry, so every index
     * constant at or after that position has to be renumbered with it.
     */
    public static final int[] attrSet01 = new int[]{16842964, 16843919, 16844096, 2130968904, 2130968924, 2130969122,
            2130969123, 2130969363};
    /**
     * Each IndexK field is a literal static final int and so a compile-time constant that javac
     * copies into the classes that use it; after renumbering, those classes must be recompiled or
     * they keep reading the old slot. Example: attrSet01[attrSet01Index3] reads position 3, which
     * holds 2130968904.
     */
    public static final int attrSet01Index0 = 0;
    public static final int attrSet01Index1 = 1;
    public static final int attrSet01Index2 = 2;
    public static final int attrSet01Index3 = 3;
    public static final int attrSet01Index4 = 4;
    public static final int attrSet01Index5 = 5;
    public static final int attrSet01Index6 = 6;
    public static final int attrSet01Index7 = 7;

    /**
     * Two adjacent ids; attrSet02Index0 reads 2130969120 and attrSet02Index1 reads 2130969121.
     */
    public static final int[] attrSet02 = new int[]{2130969120, 2130969121};
    public static final int attrSet02Index0 = 0;
    public static final int attrSet02Index1 = 1;

    /**
     * Seven high-range ids, with named positions 0 to 6 covering every entry, so attrSet03Index6
     * is the last valid slot and reads 2130969516.
     */
    public static final int[] attrSet03 = new int[]{2130968647, 2130968657, 2130968659, 2130969005, 2130969167,
            2130969199, 2130969516};
    public static final int attrSet03Index0 = 0;
    public static final int attrSet03Index1 = 1;
    public static final int attrSet03Index2 = 2;
    public static final int attrSet03Index3 = 3;
    public static final int attrSet03Index4 = 4;
    public static final int attrSet03Index5 = 5;
    public static final int attrSet03Index6 = 6;

    /**
     * Thirteen entries, positions 0 to 12: one low-range id at position 0 followed by twelve
     * high-range ids.
     */
    public static final int[] attrSet04 = new int[]{16843840, 2130968655, 2130968667, 2130968668, 2130968669,
            2130968670, 2130968671, 2130968673, 2130968674, 2130968675, 2130968984, 2130969315, 2130969318};
    public static final int attrSet04Index0 = 0;
    public static final int attrSet04Index1 = 1;
    public static final int attrSet04Index2 = 2;
    public static final int attrSet04Index3 = 3;
    public static final int attrSet04Index4 = 4;
    public static final int attrSet04Index5 = 5;
    public static final int attrSet04Index6 = 6;
    public static final int attrSet04Index7 = 7;
    public static final int attrSet04Index8 = 8;
    public static final int attrSet04Index9 = 9;
    public static final int attrSet04Index10 = 10;
    /**
     * attrSet04Index11 reads 2130969315; the entry after it, 2130969318 at position 12, has no
     * named constant of its own here.
     */
    public static final int attrSet04Index11 = 11;

    /**
     * Forty-one entries, the longest set after attrSet32. The id 2130969315 sits at position 36
     * here, at 11 in attrSet04 and at 0 in attrSet20, which is why an index from one set must not
     * be applied to another set's array.
     */
    public static final int[] attrSet05 = new int[]{16842804, 16842904, 16842923, 16843039, 16843087, 16843237,
            2130968724, 2130968725, 2130968726, 2130968727, 2130968729, 2130968730, 2130968731, 2130968733,
            2130968734, 2130968735, 2130968736, 2130968737, 2130968738, 2130968739, 2130968744, 2130968745,
            2130968746, 2130968748, 2130968752, 2130968753, 2130968754, 2130968755, 2130968756, 2130968757,
            2130968758, 2130968915, 2130968994, 2130969008, 2130969012, 2130969282, 2130969315, 2130969318,
            2130969322, 2130969438, 2130969442};
    public static final int attrSet05Index0 = 0;
    public static final int attrSet05Index1 = 1;
    public static final int attrSet05Index2 = 2;
    public static final int attrSet05Index3 = 3;
    public static final int attrSet05Index4 = 4;
    public static final int attrSet05Index5 = 5;
    public static final int attrSet05Index6 = 6;
    public static final int attrSet05Index7 = 7;
    public static final int attrSet05Index8 = 8;
    public static final int attrSet05Index9 = 9;
    public static final int attrSet05Index10 = 10;
    public static final int attrSet05Index11 = 11;
    public static final int attrSet05Index12 = 12;
    public static final int attrSet05Index13 = 13;
    public static final int attrSet05Index14 = 14;
    public static final int attrSet05Index15 = 15;
    public static final int attrSet05Index16 = 16;
    public static final int attrSet05Index17 = 17;
    public static final int attrSet05Index18 = 18;
    public static final int attrSet05Index19 = 19;
    public static final int attrSet05Index20 = 20;
    public static final int attrSet05Index21 = 21;
    public static final int attrSet05Index22 = 22;
    public static final int attrSet05Index23 = 23;
    public static final int attrSet05Index24 = 24;
    public static final int attrSet05Index25 = 25;
    public static final int attrSet05Index26 = 26;
    public static final int attrSet05Index27 = 27;
    public static final int attrSet05Index28 = 28;
    public static final int attrSet05Index29 = 29;
    public static final int attrSet05Index30 = 30;
    public static final int attrSet05Index31 = 31;
    public static final int attrSet05Index32 = 32;
    public static final int attrSet05Index33 = 33;
    public static final int attrSet05Index34 = 34;
    public static final int attrSet05Index35 = 35;
    public static final int attrSet05Index36 = 36;
    /**
     * Named positions resume at 38 after 36; entry 37 is 2130969318, and attrSet05Index38 reads
     * 2130969322.
     */
    public static final int attrSet05Index38 = 38;
    public static final int attrSet05Index39 = 39;
    /**
     * attrSet05Index40 is the last valid slot and reads 2130969442.
     */
    public static final int attrSet05Index40 = 40;

    /**
     * Seven high-range ids; attrSet06Index4 reads 2130969314, the first entry above 2130969000.
     */
    public static final int[] attrSet06 = new int[]{2130968723, 2130968740, 2130968741, 2130968742, 2130969314,
            2130969332, 2130969333};
    public static final int attrSet06Index0 = 0;
    public static final int attrSet06Index1 = 1;
    public static final int attrSet06Index2 = 2;
    public static final int attrSet06Index3 = 3;
    public static final int attrSet06Index4 = 4;
    public static final int attrSet06Index5 = 5;
    public static final int attrSet06Index6 = 6;

    /**
     * Seventeen entries with constants 0 to 16 covering all of them; positions 3 through 9 hold
     * the consecutive ids 2130968925 to 2130968931.
     */
    public static final int[] attrSet07 = new int[]{2130968762, 2130968763, 2130968823, 2130968925, 2130968926,
            2130968927, 2130968928, 2130968929, 2130968930, 2130968931, 2130969170, 2130969299, 2130969301,
            2130969364, 2130969460, 2130969461, 2130969471};
    public static final int attrSet07Index0 = 0;
    public static final int attrSet07Index1 = 1;
    public static final int attrSet07Index2 = 2;
    public static final int attrSet07Index3 = 3;
    public static final int attrSet07Index4 = 4;
    public static final int attrSet07Index5 = 5;
    public static final int attrSet07Index6 = 6;
    public static final int attrSet07Index7 = 7;
    public static final int attrSet07Index8 = 8;
    public static final int attrSet07Index9 = 9;
    public static final int attrSet07Index10 = 10;
    public static final int attrSet07Index11 = 11;
    public static final int attrSet07Index12 = 12;
    public static final int attrSet07Index13 = 13;
    public static final int attrSet07Index14 = 14;
    public static final int attrSet07Index15 = 15;
    public static final int attrSet07Index16 = 16;

    /**
     * Two adjacent ids; position 0 holds the smaller one, following the ascending order kept by
     * every array here.
     */
    public static final int[] attrSet08 = new int[]{2130969064, 2130969065};
    public static final int attrSet08Index0 = 0;
    public static final int attrSet08Index1 = 1;

    /**
     * attrSet09 and attrSet11 both begin with 2130968665, so attrSet09Index0 and attrSet11Index0
     * are both 0 and read the same id, though from different arrays.
     */
    public static final int[] attrSet09 = new int[]{2130968665, 2130968666};
    public static final int attrSet09Index0 = 0;
    public static final int attrSet09Index1 = 1;

    /**
     * Seventeen entries. It begins with 16842766, which is also position 0 of attrSet32, and holds
     * 2130969315 and 2130969318 at positions 13 and 14.
     */
    public static final int[] attrSet10 = new int[]{16842766, 2130968655, 2130968656, 2130968676, 2130968904,
            2130968915, 2130968939, 2130968940, 2130968994, 2130969006, 2130969169, 2130969263, 2130969282,
            2130969315, 2130969318, 2130969322, 2130969511};
    public static final int attrSet10Index0 = 0;
    public static final int attrSet10Index1 = 1;
    public static final int attrSet10Index2 = 2;
    public static final int attrSet10Index3 = 3;
    public static final int attrSet10Index4 = 4;
    public static final int attrSet10Index5 = 5;
    public static final int attrSet10Index6 = 6;
    public static final int attrSet10Index7 = 7;
    public static final int attrSet10Index8 = 8;
    public static final int attrSet10Index9 = 9;
    public static final int attrSet10Index10 = 10;
    public static final int attrSet10Index11 = 11;
    public static final int attrSet10Index12 = 12;
    /**
     * Named positions skip from 12 to 15; attrSet10Index15 reads 2130969322 and attrSet10Index16
     * reads the last entry, 2130969511.
     */
    public static final int attrSet10Index15 = 15;
    public static final int attrSet10Index16 = 16;

    public static final int[] attrSet11 = new int[]{2130968665};
    public static final int attrSet11Index0 = 0;

    /**
     * Two high-range ids; attrSet12Index1 reads 2130969126.
     */
    public static final int[] attrSet12 = new int[]{2130969043, 2130969126};
    public static final int attrSet12Index0 = 0;
    public static final int attrSet12Index1 = 1;

    /**
     * Two low-range ids come before 2130968981, so attrSet13Index2 is the position of the only
     * high-range entry.
     */
    public static final int[] attrSet13 = new int[]{16843017, 16843264, 2130968981};
    public static final int attrSet13Index0 = 0;
    public static final int attrSet13Index1 = 1;
    public static final int attrSet13Index2 = 2;

    /**
     * Single-entry set; attrSet14Index0 is the only valid index, and any other index used on
     * attrSet14 throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] attrSet14 = new int[]{16843296};
    public static final int attrSet14Index0 = 0;

    /**
     * Twenty-one entries. Ids 16843191 to 16843194 sit at positions 1 to 4 here but at 0 to 3 in
     * attrSet17, a one-slot offset to keep in mind when moving code between the two sets.
     */
    public static final int[] attrSet15 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237,
            2130968655, 2130968656, 2130968833, 2130968904, 2130969007, 2130969009, 2130969010, 2130969011,
            2130969013, 2130969014, 2130969282, 2130969315, 2130969318, 2130969365, 2130969366};
    public static final int attrSet15Index0 = 0;
    public static final int attrSet15Index1 = 1;
    public static final int attrSet15Index2 = 2;
    public static final int attrSet15Index3 = 3;
    public static final int attrSet15Index4 = 4;
    public static final int attrSet15Index5 = 5;
    public static final int attrSet15Index6 = 6;
    public static final int attrSet15Index7 = 7;
    public static final int attrSet15Index8 = 8;
    public static final int attrSet15Index9 = 9;
    public static final int attrSet15Index10 = 10;
    public static final int attrSet15Index11 = 11;
    public static final int attrSet15Index12 = 12;
    public static final int attrSet15Index13 = 13;
    public static final int attrSet15Index14 = 14;
    public static final int attrSet15Index15 = 15;
    public static final int attrSet15Index16 = 16;
    /**
     * Named positions jump from 16 to 19; positions 17 and 18 hold 2130969315 and 2130969318, and
     * attrSet15Index19 reads 2130969365.
     */
    public static final int attrSet15Index19 = 19;
    public static final int attrSet15Index20 = 20;

    /**
     * Nine entries: one low-range id at position 0 followed by eight high-range ids.
     */
    public static final int[] attrSet16 = new int[]{16843277, 2130968865, 2130968866, 2130968867, 2130968868,
            2130969269, 2130969536, 2130969537, 2130969538};
    /**
     * Named positions here start at 1, so entry 0, 16843277, has no constant; attrSet16Index1
     * reads 2130968865.
     */
    public static final int attrSet16Index1 = 1;
    public static final int attrSet16Index2 = 2;
    public static final int attrSet16Index3 = 3;
    public static final int attrSet16Index4 = 4;
    public static final int attrSet16Index5 = 5;
    public static final int attrSet16Index6 = 6;
    public static final int attrSet16Index7 = 7;
    public static final int attrSet16Index8 = 8;

    /**
     * Ten entries: four low-range ids followed by six high-range ones, with attrSet17Index4
     * marking the first high-range id, 2130969027.
     */
    public static final int[] attrSet17 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969027, 2130969036,
            2130969037, 2130969044, 2130969045, 2130969049};
    public static final int attrSet17Index0 = 0;
    public static final int attrSet17Index1 = 1;
    public static final int attrSet17Index2 = 2;
    public static final int attrSet17Index3 = 3;
    public static final int attrSet17Index4 = 4;
    public static final int attrSet17Index5 = 5;
    public static final int attrSet17Index6 = 6;
    public static final int attrSet17Index7 = 7;
    public static final int attrSet17Index8 = 8;
    public static final int attrSet17Index9 = 9;

    /**
     * Two high-range ids; attrSet18Index1 reads 2130969512.
     */
    public static final int[] attrSet18 = new int[]{2130968707, 2130969512};
    public static final int attrSet18Index0 = 0;
    public static final int attrSet18Index1 = 1;

    /**
     * Same values as attrSet18 in the same order, but built by its own new int[] expression, so
     * attrSet18 == attrSet19 is false while Arrays.equals on them is true, and writing into one
     * array leaves the other unchanged.
     */
    public static final int[] attrSet19 = new int[]{2130968707, 2130969512};
    public static final int attrSet19Index0 = 0;
    public static final int attrSet19Index1 = 1;

    /**
     * Holds only 2130969315 and 2130969318, the pair that also appears in attrSet04, attrSet05,
     * attrSet10, attrSet15 and attrSet32 at other positions; here they are at 0 and 1.
     */
    public static final int[] attrSet20 = new int[]{2130969315, 2130969318};
    public static final int attrSet20Index0 = 0;
    public static final int attrSet20Index1 = 1;

    /**
     * attrSet22 holds these same two ids one slot further on, after 16842804, so 16844159 is at
     * attrSet21Index0 here but at attrSet22Index1 there.
     */
    public static final int[] attrSet21 = new int[]{16844159, 2130969125};
    public static final int attrSet21Index0 = 0;
    public static final int attrSet21Index1 = 1;

    public static final int[] attrSet22 = new int[]{16842804, 16844159, 2130969125};
    public static final int attrSet22Index0 = 0;
    public static final int attrSet22Index1 = 1;
    public static final int attrSet22Index2 = 2;

    /**
     * Twenty-one entries with constants 0 to 20 covering all; it shares 2130969036, 2130969037 and
     * 2130969049 with attrSet17, at positions 11, 12 and 19 here against 5, 6 and 9 there.
     */
    public static final int[] attrSet23 = new int[]{16842964, 16842973, 16843039, 2130968904, 2130968988, 2130969026,
            2130969028, 2130969030, 2130969031, 2130969032, 2130969033, 2130969036, 2130969037, 2130969038,
            2130969039, 2130969040, 2130969041, 2130969042, 2130969046, 2130969049, 2130969174};
    public static final int attrSet23Index0 = 0;
    public static final int attrSet23Index1 = 1;
    public static final int attrSet23Index2 = 2;
    public static final int attrSet23Index3 = 3;
    public static final int attrSet23Index4 = 4;
    public static final int attrSet23Index5 = 5;
    public static final int attrSet23Index6 = 6;
    public static final int attrSet23Index7 = 7;
    public static final int attrSet23Index8 = 8;
    public static final int attrSet23Index9 = 9;
    public static final int attrSet23Index10 = 10;
    public static final int attrSet23Index11 = 11;
    public static final int attrSet23Index12 = 12;
    public static final int attrSet23Index13 = 13;
    public static final int attrSet23Index14 = 14;
    public static final int attrSet23Index15 = 15;
    public static final int attrSet23Index16 = 16;
    public static final int attrSet23Index17 = 17;
    public static final int attrSet23Index18 = 18;
    public static final int attrSet23Index19 = 19;
    public static final int attrSet23Index20 = 20;

    /**
     * Single-entry set; attrSet24Index0 is its only valid index.
     */
    public static final int[] attrSet24 = new int[]{2130969023};
    public static final int attrSet24Index0 = 0;

    /**
     * Single-entry set; attrSet25Index0 is its only valid index.
     */
    public static final int[] attrSet25 = new int[]{2130968672};
    public static final int attrSet25Index0 = 0;

    /**
     * Ten entries. The ids rise from 2130968828 but skip 2130968833, so position equals id minus
     * 2130968828 only up to position 4; attrSet26Index5 reads 2130968834.
     */
    public static final int[] attrSet26 = new int[]{2130968828, 2130968829, 2130968830, 2130968831, 2130968832,
            2130968834, 2130968835, 2130968836, 2130968837, 2130968838};
    public static final int attrSet26Index0 = 0;
    public static final int attrSet26Index1 = 1;
    public static final int attrSet26Index2 = 2;
    public static final int attrSet26Index3 = 3;
    public static final int attrSet26Index4 = 4;
    public static final int attrSet26Index5 = 5;
    public static final int attrSet26Index6 = 6;
    public static final int attrSet26Index7 = 7;
    public static final int attrSet26Index8 = 8;
    public static final int attrSet26Index9 = 9;

    /**
     * Eight entries; 2130968655 and 2130968656 sit at positions 4 and 5 here, at 1 and 2 in
     * attrSet10, and at 6 and 7 in attrSet15.
     */
    public static final int[] attrSet27 = new int[]{16843039, 2130968610, 2130968631, 2130968652, 2130968655,
            2130968656, 2130968904, 2130969165};
    public static final int attrSet27Index0 = 0;
    public static final int attrSet27Index1 = 1;
    public static final int attrSet27Index2 = 2;
    public static final int attrSet27Index3 = 3;
    public static final int attrSet27Index4 = 4;
    public static final int attrSet27Index5 = 5;
    public static final int attrSet27Index6 = 6;
    public static final int attrSet27Index7 = 7;

    /**
     * Three low-range ids only; attrSet28Index2 reads 16843087.
     */
    public static final int[] attrSet28 = new int[]{16842754, 16842994, 16843087};
    public static final int attrSet28Index0 = 0;
    public static final int attrSet28Index1 = 1;
    public static final int attrSet28Index2 = 2;

    /**
     * Twenty-five entries with constants 0 to 24 covering all. Ids climb by one from 2130969383 to
     * 2130969404 at position 21, then step to 2130969406, so attrSet29Index22 reads 2130969406 and
     * position cannot be taken as id minus 2130969383 beyond position 21.
     */
    public static final int[] attrSet29 = new int[]{2130969383, 2130969384, 2130969385, 2130969386, 2130969387,
            2130969388, 2130969389, 2130969390, 2130969391, 2130969392, 2130969393, 2130969394, 2130969395,
            2130969396, 2130969397, 2130969398, 2130969399, 2130969400, 2130969401, 2130969402, 2130969403,
            2130969404, 2130969406, 2130969407, 2130969408};
    public static final int attrSet29Index0 = 0;
    public static final int attrSet29Index1 = 1;
    public static final int attrSet29Index2 = 2;
    public static final int attrSet29Index3 = 3;
    public static final int attrSet29Index4 = 4;
    public static final int attrSet29Index5 = 5;
    public static final int attrSet29Index6 = 6;
    public static final int attrSet29Index7 = 7;
    public static final int attrSet29Index8 = 8;
    public static final int attrSet29Index9 = 9;
    public static final int attrSet29Index10 = 10;
    public static final int attrSet29Index11 = 11;
    public static final int attrSet29Index12 = 12;
    public static final int attrSet29Index13 = 13;
    public static final int attrSet29Index14 = 14;
    public static final int attrSet29Index15 = 15;
    public static final int attrSet29Index16 = 16;
    public static final int attrSet29Index17 = 17;
    public static final int attrSet29Index18 = 18;
    public static final int attrSet29Index19 = 19;
    public static final int attrSet29Index20 = 20;
    public static final int attrSet29Index21 = 21;
    public static final int attrSet29Index22 = 22;
    public static final int attrSet29Index23 = 23;
    public static final int attrSet29Index24 = 24;

    /**
     * Sixteen entries: twelve low-range ids at positions 0 to 11, then four high-range ones at 12
     * to 15.
     */
    public static final int[] attrSet30 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907,
            16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130968969, 2130968978, 2130969413,
            2130969441};
    public static final int attrSet30Index0 = 0;
    public static final int attrSet30Index1 = 1;
    public static final int attrSet30Index2 = 2;
    public static final int attrSet30Index3 = 3;
    public static final int attrSet30Index4 = 4;
    public static final int attrSet30Index5 = 5;
    public static final int attrSet30Index6 = 6;
    public static final int attrSet30Index7 = 7;
    public static final int attrSet30Index8 = 8;
    public static final int attrSet30Index9 = 9;
    public static final int attrSet30Index10 = 10;
    /**
     * After 10, the only named positions are 12 and 14, reading 2130968969 and 2130969413; entries
     * 11, 13 and 15 have no constant.
     */
    public static final int attrSet30Index12 = 12;
    public static final int attrSet30Index14 = 14;

    /**
     * Single-entry set; attrSet31Index0 is its only valid index.
     */
    public static final int[] attrSet31 = new int[]{2130969439};
    public static final int attrSet31Index0 = 0;

    /**
     * Sixty-two entries, positions 0 to 61, the largest set here: three low-range ids first, then
     * fifty-nine high-range ids in ascending runs.
     */
    public static final int[] attrSet32 = new int[]{16842766, 16842906, 16843088, 2130968682, 2130968683, 2130968684,
            2130968685, 2130968686, 2130968687, 2130968688, 2130968689, 2130968690, 2130968691, 2130968692,
            2130968839, 2130968840, 2130968841, 2130968842, 2130968843, 2130968844, 2130968907, 2130968908,
            2130968909, 2130968910, 2130968911, 2130968912, 2130968916, 2130968917, 2130968918, 2130968919,
            2130968920, 2130968921, 2130968922, 2130968990, 2130968991, 2130968992, 2130968993, 2130968999,
            2130969000, 2130969001, 2130969002, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223,
            2130969248, 2130969249, 2130969250, 2130969259, 2130969260, 2130969261, 2130969315, 2130969318,
            2130969351, 2130969352, 2130969353, 2130969354, 2130969355, 2130969374, 2130969375, 2130969376};
    public static final int attrSet32Index0 = 0;
    public static final int attrSet32Index1 = 1;
    public static final int attrSet32Index2 = 2;
    public static final int attrSet32Index3 = 3;
    public static final int attrSet32Index4 = 4;
    public static final int attrSet32Index5 = 5;
    public static final int attrSet32Index6 = 6;
    public static final int attrSet32Index7 = 7;
    public static final int attrSet32Index8 = 8;
    public static final int attrSet32Index9 = 9;
    public static final int attrSet32Index10 = 10;
    public static final int attrSet32Index11 = 11;
    public static final int attrSet32Index12 = 12;
    public static final int attrSet32Index13 = 13;
    public static final int attrSet32Index14 = 14;
    public static final int attrSet32Index15 = 15;
    public static final int attrSet32Index16 = 16;
    public static final int attrSet32Index17 = 17;
    public static final int attrSet32Index18 = 18;
    public static final int attrSet32Index19 = 19;
    public static final int attrSet32Index20 = 20;
    public static final int attrSet32Index21 = 21;
    public static final int attrSet32Index22 = 22;
    public static final int attrSet32Index23 = 23;
    public static final int attrSet32Index24 = 24;
    public static final int attrSet32Index25 = 25;
    public static final int attrSet32Index26 = 26;
    public static final int attrSet32Index27 = 27;
    public static final int attrSet32Index28 = 28;
    public static final int attrSet32Index29 = 29;
    public static final int attrSet32Index30 = 30;
    public static final int attrSet32Index31 = 31;
    public static final int attrSet32Index32 = 32;
    public static final int attrSet32Index33 = 33;
    public static final int attrSet32Index34 = 34;
    public static final int attrSet32Index35 = 35;
    public static final int attrSet32Index36 = 36;
    public static final int attrSet32Index37 = 37;
    public static final int attrSet32Index38 = 38;
    public static final int attrSet32Index39 = 39;
    public static final int attrSet32Index40 = 40;
    public static final int attrSet32Index41 = 41;
    public static final int attrSet32Index42 = 42;
    public static final int attrSet32Index43 = 43;
    public static final int attrSet32Index44 = 44;
    public static final int attrSet32Index45 = 45;
    public static final int attrSet32Index46 = 46;
    public static final int attrSet32Index47 = 47;
    public static final int attrSet32Index48 = 48;
    public static final int attrSet32Index49 = 49;
    public static final int attrSet32Index50 = 50;
    public static final int attrSet32Index51 = 51;
    /**
     * Named positions resume at 54 after 51; entries 52 and 53 are 2130969315 and 2130969318, and
     * attrSet32Index54 reads 2130969351.
     */
    public static final int attrSet32Index54 = 54;
    public static final int attrSet32Index55 = 55;
    public static final int attrSet32Index56 = 56;
    public static final int attrSet32Index57 = 57;
    public static final int attrSet32Index58 = 58;
    public static final int attrSet32Index59 = 59;
    public static final int attrSet32Index60 = 60;
    /**
     * attrSet32Index61 is the last valid slot and reads 2130969376; any index of 62 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int attrSet32Index61 = 61;

    /**
     * Three ids; 16842804 at position 0 is also the first entry of attrSet05 and of attrSet22, and
     * attrSet33Index2 reads 2130968914.
     */
    public static final int[] attrSet33 = new int[]{16842804, 2130968913, 2130968914};
    public static final int attrSet33Index0 = 0;
    public static final int attrSet33Index1 = 1;
    public static final int attrSet33Index2 = 2;
}
