package com.coder.ccsdy.activity;

public final class R {
    public static final class dimen {
        public static final int woying_1_dip=0x7f05000d;

public static final int woying_2_dip=0x7f05000e;

public static final int woying_3_dip=0x7f05000f;

public static final int woying_4_dip=0x7f050010;

public static final int woying_5_dip=0x7f050011;

public static final int woying_6_dip=0x7f050012;

public static final int woying_7_dip=0x7f050013;

public static final int woying_8_dip=0x7f050014;

public static final int woying_9_dip=0x7f050015;

public static final int woying_19_dip=0x7f05001f;

public static final int woying_20_dip=0x7f050020;

public static final int woying_21_dip=0x7f050021;

public static final int woying_22_dip=0x7f050022;

public static final int woying_23_dip=0x7f050023;

public static final int woying_24_dip=0x7f050024;

public static final int woying_25_dip=0x7f050025;

public static final int woying_26_dip=0x7f050026;

public static final int woying_27_dip=0x7f050027;

public static final int woying_28_dip=0x7f050028;

public static final int woying_29_dip=0x7f050029;

public static final int woying_30_dip=0x7f05002a;

public static final int woying_31_dip=0x7f05002b;

public static final int woying_32_dip=0x7f05002c;

public static final int woying_33_dip=0x7f05002d;

public static final int woying_34_dip=0x7f05002e;

public static final int woying_35_dip=0x7f05002f;

public static final int woying_36_dip=0x7f050030;

public static final int woying_37_dip=0x7f050031;

public static final int woying_38_dip=0x7f050032;

public static final int woying_39_dip=0x7f050033;

public static final int woying_40_dip=0x7f050034;

public static final int woying_41_dip=0x7f050035;

public static final int woying_42_dip=0x7f050036;

public static final int woying_43_dip=0x7f050037;

public static final int woying_44_dip=0x7f050038;

public static final int woying_45_dip=0x7f050039;

public static final int woying_46_dip=0x7f05003a;

public static final int woying_47_dip=0x7f05003b;

public static final int woying_48_dip=0x7f05003c;

public static final int woying_49_dip=0x7f05003d;

public static final int woying_50_dip=0x7f05003e;

public static final int woying_51_dip=0x7f05003f;

public static final int woying_52_dip=0x7f050040;

public static final int woying_53_dip=0x7f050041;

public static final int woying_54_dip=0x7f050042;

public static final int woying_55_dip=0x7f050043;

public static final int woying_56_dip=0x7f050044;

public static final int woying_57_dip=0x7f050045;

public static final int woying_58_dip=0x7f050046;

public static final int woying_59_dip=0x7f050047;

public static final int woying_60_dip=0x7f050048;

public static final int woying_61_dip=0x7f050049;

public static final int woying_62_dip=0x7f05004a;

public static final int woying_63_dip=0x7f05004b;

public static final int woying_64_dip=0x7f05004c;

public static final int woying_65_dip=0x7f05004d;

public static final int woying_66_dip=0x7f05004e;

public static final int woying_67_dip=0x7f05004f;

public static final int woying_68_dip=0x7f050050;

public static final int woying_69_dip=0x7f050051;

public static final int woying_70_dip=0x7f050052;

public static final int woying_71_dip=0x7f050053;

public static final int woying_72_dip=0x7f050054;

public static final int woying_73_dip=0x7f050055;

public static final int woying_74_dip=0x7f050056;

public static final int woying_75_dip=0x7f050057;

public static final int woying_76_dip=0x7f050058;

public static final int woying_77_dip=0x7f050059;

public static final int woying_78_dip=0x7f05005a;

public static final int woying_79_dip=0x7f05005b;

public static final int woying_80_dip=0x7f05005c;

public static final int woying_81_dip=0x7f05005d;

public static final int woying_82_dip=0x7f05005e;

public static final int woying_83_dip=0x7f05005f;

public static final int woying_84_dip=0x7f050060;

public static final int woying_85_dip=0x7f050061;

public static final int woying_86_dip=0x7f050062;

public static final int woying_87_dip=0x7f050063;

public static final int woying_88_dip=0x7f050064;

public static final int woying_89_dip=0x7f050065;

public static final int woying_90_dip=0x7f050066;

public static final int woying_91_dip=0x7f050067;

public static final int woying_92_dip=0x7f050068;

public static final int woying_93_dip=0x7f050069;

public static final int woying_94_dip=0x7f05006a;

public static final int woying_95_dip=0x7f05006b;

public static final int woying_96_dip=0x7f05006c;

public static final int woying_97_dip=0x7f05006d;

public static final int woying_98_dip=0x7f05006e;

public static final int woying_99_dip=0x7f05006f;

public static final int woying_192_dip=0x7f0500cc;

public static final int woying_193_dip=0x7f0500cd;

public static final int woying_194_dip=0x7f0500ce;

public static final int woying_195_dip=0x7f0500cf;

public static final int woying_196_dip=0x7f0500d0;

public static final int woying_197_dip=0x7f0500d1;

public static final int woying_198_dip=0x7f0500d2;

public static final int woying_199_dip=0x7f0500d3;

public static final int woying_200_dip=0x7f0500d4;

public static final int woying_201_dip=0x7f0500d5;

public static final int woying_202_dip=0x7f0500d6;

public static final int woying_203_dip=0x7f0500d7;

public static final int woying_204_dip=0x7f0500d8;

public static final int woying_205_dip=0x7f0500d9;

public static final int woying_206_dip=0x7f0500da;

public static final int woying_207_dip=0x7f0500db;

public static final int woying_208_dip=0x7f0500dc;

public static final int woying_209_dip=0x7f0500dd;

public static final int woying_210_dip=0x7f0500de;

public static final int woying_211_dip=0x7f0500df;

public static final int woying_212_dip=0x7f0500e0;

public static final int woying_213_dip=0x7f0500e1;

public static final int woying_214_dip=0x7f0500e2;

public static final int woying_215_dip=0x7f0500e3;

public static final int woying_216_dip=0x7f0500e4;

public static final int woying_217_dip=0x7f0500e5;

public static final int woying_218_dip=0x7f0500e6;

public static final int woying_219_dip=0x7f0500e7;

public static final int woying_220_dip=0x7f0500e8;

public static final int woying_221_dip=0x7f0500e9;

public static final int woying_222_dip=0x7f0500ea;

public static final int woying_223_dip=0x7f0500eb;

public static final int woying_224_dip=0x7f0500ec;

public static final int woying_225_dip=0x7f0500ed;

public static final int woying_226_dip=0x7f0500ee;

public static final int woying_227_dip=0x7f0500ef;

public static final int woying_228_dip=0x7f0500f0;

public static final int woying_229_dip=0x7f0500f1;

public static final int woying_230_dip=0x7f0500f2;

public static final int woying_231_dip=0x7f0500f3;

public static final int woying_232_dip=0x7f0500f4;

public static final int woying_233_dip=0x7f0500f5;

public static final int woying_234_dip=0x7f0500f6;

public static final int woying_235_dip=0x7f0500f7;

public static final int woying_236_dip=0x7f0500f8;

public static final int woying_237_dip=0x7f0500f9;

public static final int woying_238_dip=0x7f0500fa;

public static final int woying_239_dip=0x7f0500fb;

public static final int woying_240_dip=0x7f0500fc;

public static final int woying_241_dip=0x7f0500fd;

public static final int woying_242_dip=0x7f0500fe;

public static final int woying_243_dip=0x7f0500ff;

public static final int woying_244_dip=0x7f050100;

public static final int woying_245_dip=0x7f050101;

public static final int woying_246_dip=0x7f050102;

public static final int woying_247_dip=0x7f050103;

public static final int woying_248_dip=0x7f050104;

public static final int woying_249_dip=0x7f050105;

public static final int woying_250_dip=0x7f050106;

public static final int woying_251_dip=0x7f050107;

public static final int woying_252_dip=0x7f050108;

public static final int woying_253_dip=0x7f050109;

public static final int woying_254_dip=0x7f05010a;

public static final int woying_255_dip=0x7f05010b;

public static final int woying_256_dip=0x7f05010c;

public static final int woying_257_dip=0x7f05010d;

public static final int woying_258_dip=0x7f05010e;

public static final int woying_259_dip=0x7f05010f;

public static final int woying_260_dip=0x7f050110;

public static final int woying_261_dip=0x7f050111;

public static final int woying_262_dip=0x7f050112;

public static final int woying_263_dip=0x7f050113;

public static final int woying_264_dip=0x7f050114;

public static final int woying_265_dip=0x7f050115;

public static final int woying_266_dip=0x7f050116;

public static final int woying_267_dip=0x7f050117;

public static final int woying_268_dip=0x7f050118;

public static final int woying_269_dip=0x7f050119;

public static final int woying_270_dip=0x7f05011a;

public static final int woying_271_dip=0x7f05011b;

public static final int woying_272_dip=0x7f05011c;

public static final int woying_273_dip=0x7f05011d;

public static final int woying_274_dip=0x7f05011e;

public static final int woying_275_dip=0x7f05011f;

public static final int woying_276_dip=0x7f050120;

public static final int woying_277_dip=0x7f050121;

public static final int woying_278_dip=0x7f050122;

public static final int woying_279_dip=0x7f050123;

public static final int woying_280_dip=0x7f050124;

public static final int woying_281_dip=0x7f050125;

public static final int woying_282_dip=0x7f050126;

public static final int woying_283_dip=0x7f050127;

public static final int woying_284_dip=0x7f050128;

public static final int woying_285_dip=0x7f050129;

public static final int woying_286_dip=0x7f05012a;

public static final int woying_287_dip=0x7f05012b;

public static final int woying_288_dip=0x7f05012c;

public static final int woying_289_dip=0x7f05012d;

public static final int woying_290_dip=0x7f05012e;

public static final int woying_291_dip=0x7f05012f;

public static final int woying_292_dip=0x7f050130;

public static final int woying_293_dip=0x7f050131;

public static final int woying_294_dip=0x7f050132;

public static final int woying_295_dip=0x7f050133;

public static final int woying_296_dip=0x7f050134;

public static final int woying_297_dip=0x7f050135;

public static final int woying_298_dip=0x7f050136;

public static final int woying_299_dip=0x7f050137;

public static final int woying_300_dip=0x7f050138;

public static final int woying_301_dip=0x7f050139;

public static final int woying_302_dip=0x7f05013a;

public static final int woying_303_dip=0x7f05013b;

public static final int woying_304_dip=0x7f05013c;

public static final int woying_305_dip=0x7f05013d;

public static final int woying_306_dip=0x7f05013e;

public static final int woying_307_dip=0x7f05013f;

public static final int woying_308_dip=0x7f050140;

public static final int woying_309_dip=0x7f050141;

public static final int woying_310_dip=0x7f050142;

public static final int woying_311_dip=0x7f050143;

public static final int woying_312_dip=0x7f050144;

public static final int woying_313_dip=0x7f050145;

public static final int woying_314_dip=0x7f050146;

public static final int woying_315_dip=0x7f050147;

public static final int woying_316_dip=0x7f050148;

public static final int woying_317_dip=0x7f050149;

public static final int woying_318_dip=0x7f05014a;

public static final int woying_319_dip=0x7f05014b;

public static final int woying_320_dip=0x7f05014c;

public static final int woying_321_dip=0x7f05014d;

public static final int woying_322_dip=0x7f05014e;

public static final int woying_323_dip=0x7f05014f;

public static final int woying_324_dip=0x7f050150;

public static final int woying_325_dip=0x7f050151;

public static final int woying_326_dip=0x7f050152;

public static final int woying_327_dip=0x7f050153;

public static final int woying_328_dip=0x7f050154;

public static final int woying_329_dip=0x7f050155;

public static final int woying_330_dip=0x7f050156;

public static final int woying_331_dip=0x7f050157;

public static final int woying_332_dip=0x7f050158;

public static final int woying_333_dip=0x7f050159;

public static final int woying_334_dip=0x7f05015a;

public static final int woying_335_dip=0x7f05015b;

public static final int woying_336_dip=0x7f05015c;

public static final int woying_337_dip=0x7f05015d;

public static final int woying_338_dip=0x7f05015e;

public static final int woying_339_dip=0x7f05015f;

public static final int woying_340_dip=0x7f050160;

public static final int woying_341_dip=0x7f050161;

public static final int woying_342_dip=0x7f050162;

public static final int woying_343_dip=0x7f050163;

public static final int woying_344_dip=0x7f050164;

public static final int woying_345_dip=0x7f050165;

public static final int woying_346_dip=0x7f050166;

public static final int woying_347_dip=0x7f050167;

public static final int woying_348_dip=0x7f050168;

public static final int woying_349_dip=0x7f050169;

public static final int woying_350_dip=0x7f05016a;

public static final int woying_351_dip=0x7f05016b;

public static final int woying_352_dip=0x7f05016c;

public static final int woying_353_dip=0x7f05016d;

public static final int woying_354_dip=0x7f05016e;

public static final int woying_355_dip=0x7f05016f;

public static final int woying_356_dip=0x7f050170;

public static final int woying_357_dip=0x7f050171;

public static final int woying_358_dip=0x7f050172;

public static final int woying_359_dip=0x7f050173;

public static final int woying_360_dip=0x7f050174;

public static final int woying_361_dip=0x7f050175;

public static final int woying_362_dip=0x7f050176;

public static final int woying_363_dip=0x7f050177;

public static final int woying_364_dip=0x7f050178;

public static final int woying_365_dip=0x7f050179;

public static final int woying_366_dip=0x7f05017a;

public static final int woying_367_dip=0x7f05017b;

public static final int woying_368_dip=0x7f05017c;

public static final int woying_369_dip=0x7f05017d;

public static final int woying_370_dip=0x7f05017e;

public static final int woying_371_dip=0x7f05017f;

public static final int woying_372_dip=0x7f050180;

public static final int woying_373_dip=0x7f050181;

public static final int woying_374_dip=0x7f050182;

public static final int woying_375_dip=0x7f050183;

public static final int woying_376_dip=0x7f050184;

public static final int woying_377_dip=0x7f050185;

public static final int woying_378_dip=0x7f050186;

public static final int woying_379_dip=0x7f050187;

public static final int woying_380_dip=0x7f050188;

public static final int woying_381_dip=0x7f050189;

public static final int woying_382_dip=0x7f05018a;

public static final int woying_383_dip=0x7f05018b;

public static final int woying_384_dip=0x7f05018c;

public static final int woying_385_dip=0x7f05018d;

public static final int woying_386_dip=0x7f05018e;

public static final int woying_387_dip=0x7f05018f;

public static final int woying_388_dip=0x7f050190;

public static final int woying_389_dip=0x7f050191;

public static final int woying_390_dip=0x7f050192;

public static final int woying_391_dip=0x7f050193;

public static final int woying_392_dip=0x7f050194;

public static final int woying_393_dip=0x7f050195;

public static final int woying_394_dip=0x7f050196;

public static final int woying_395_dip=0x7f050197;

public static final int woying_396_dip=0x7f050198;

public static final int woying_397_dip=0x7f050199;

public static final int woying_398_dip=0x7f05019a;

public static final int woying_399_dip=0x7f05019b;

public static final int woying_400_dip=0x7f05019c;

public static final int woying_401_dip=0x7f05019d;

public static final int woying_402_dip=0x7f05019e;

public static final int woying_403_dip=0x7f05019f;

public static final int woying_404_dip=0x7f0501a0;

public static final int woying_405_dip=0x7f0501a1;

public static final int woying_406_dip=0x7f0501a2;

public static final int woying_407_dip=0x7f0501a3;

public static final int woying_408_dip=0x7f0501a4;

public static final int woying_409_dip=0x7f0501a5;

public static final int woying_410_dip=0x7f0501a6;

public static final int woying_411_dip=0x7f0501a7;

public static final int woying_412_dip=0x7f0501a8;

public static final int woying_413_dip=0x7f0501a9;

public static final int woying_414_dip=0x7f0501aa;

public static final int woying_415_dip=0x7f0501ab;

public static final int woying_416_dip=0x7f0501ac;

public static final int woying_417_dip=0x7f0501ad;

public static final int woying_418_dip=0x7f0501ae;

public static final int woying_419_dip=0x7f0501af;

public static final int woying_420_dip=0x7f0501b0;

public static final int woying_421_dip=0x7f0501b1;

public static final int woying_422_dip=0x7f0501b2;

public static final int woying_423_dip=0x7f0501b3;

public static final int woying_424_dip=0x7f0501b4;

public static final int woying_425_dip=0x7f0501b5;

public static final int woying_426_dip=0x7f0501b6;

public static final int woying_427_dip=0x7f0501b7;

public static final int woying_428_dip=0x7f0501b8;

public static final int woying_429_dip=0x7f0501b9;

public static final int woying_430_dip=0x7f0501ba;

public static final int woying_431_dip=0x7f0501bb;

public static final int woying_432_dip=0x7f0501bc;

public static final int woying_433_dip=0x7f0501bd;

public static final int woying_434_dip=0x7f0501be;

public static final int woying_435_dip=0x7f0501bf;

public static final int woying_436_dip=0x7f0501c0;

public static final int woying_437_dip=0x7f0501c1;

public static final int woying_438_dip=0x7f0501c2;

public static final int woying_439_dip=0x7f0501c3;

public static final int woying_440_dip=0x7f0501c4;

public static final int woying_441_dip=0x7f0501c5;

public static final int woying_442_dip=0x7f0501c6;

public static final int woying_443_dip=0x7f0501c7;

public static final int woying_444_dip=0x7f0501c8;

public static final int woying_445_dip=0x7f0501c9;

public static final int woying_446_dip=0x7f0501ca;

public static final int woying_447_dip=0x7f0501cb;

public static final int woying_448_dip=0x7f0501cc;

public static final int woying_449_dip=0x7f0501cd;

public static final int woying_450_dip=0x7f0501ce;

public static final int woying_451_dip=0x7f0501cf;

public static final int woying_452_dip=0x7f0501d0;

public static final int woying_453_dip=0x7f0501d1;

public static final int woying_454_dip=0x7f0501d2;

public static final int woying_455_dip=0x7f0501d3;

public static final int woying_456_dip=0x7f0501d4;

public static final int woying_457_dip=0x7f0501d5;

public static final int woying_458_dip=0x7f0501d6;

public static final int woying_459_dip=0x7f0501d7;

public static final int woying_460_dip=0x7f0501d8;

public static final int woying_461_dip=0x7f0501d9;

public static final int woying_462_dip=0x7f0501da;

public static final int woying_463_dip=0x7f0501db;

public static final int woying_464_dip=0x7f0501dc;

public static final int woying_465_dip=0x7f0501dd;

public static final int woying_466_dip=0x7f0501de;

public static final int woying_467_dip=0x7f0501df;

public static final int woying_468_dip=0x7f0501e0;

public static final int woying_469_dip=0x7f0501e1;

public static final int woying_470_dip=0x7f0501e2;

public static final int woying_471_dip=0x7f0501e3;

public static final int woying_472_dip=0x7f0501e4;

public static final int woying_473_dip=0x7f0501e5;

public static final int woying_474_dip=0x7f0501e6;

public static final int woying_475_dip=0x7f0501e7;

public static final int woying_476_dip=0x7f0501e8;

public static final int woying_477_dip=0x7f0501e9;

public static final int woying_478_dip=0x7f0501ea;

public static final int woying_479_dip=0x7f0501eb;

public static final int woying_480_dip=0x7f0501ec;

public static final int woying_481_dip=0x7f0501ed;

public static final int woying_482_dip=0x7f0501ee;

public static final int woying_483_dip=0x7f0501ef;

public static final int woying_484_dip=0x7f0501f0;

public static final int woying_485_dip=0x7f0501f1;

public static final int woying_486_dip=0x7f0501f2;

public static final int woying_487_dip=0x7f0501f3;

public static final int woying_488_dip=0x7f0501f4;

public static final int woying_489_dip=0x7f0501f5;

public static final int woying_490_dip=0x7f0501f6;

public static final int woying_491_dip=0x7f0501f7;

public static final int woying_492_dip=0x7f0501f8;

public static final int woying_493_dip=0x7f0501f9;

public static final int woying_494_dip=0x7f0501fa;

public static final int woying_495_dip=0x7f0501fb;

public static final int woying_496_dip=0x7f0501fc;

public static final int woying_497_dip=0x7f0501fd;

public static final int woying_498_dip=0x7f0501fe;

public static final int woying_499_dip=0x7f0501ff;

public static final int woying_500_dip=0x7f050200;
    }
    
      public static final class drawable {
              public static final int add_button=0x7f020000;

public static final int add_class_big=0x7f020001;

public static final int add_course=0x7f020002;

public static final int add_picture=0x7f020003;

public static final int add_work=0x7f020004;

public static final int all_activity_progress=0x7f020005;

public static final int all_begin=0x7f020006;

public static final int all_course_no_result=0x7f020007;

public static final int all_course_sanjiao=0x7f020008;

public static final int all_pause=0x7f020009;
public static final int all_replay_jiantou=0x7f02000a;
public static final int app_title_img=0x7f02000b;
public static final int arrow_down=0x7f02000c;
//签到
public static final int attendclass=0x7f02000d;
public static final int audit_buttonagree=0x7f02000e;
public static final int audit_buttonrefused=0x7f02000f;
public static final int auditnotthrough=0x7f020010;
public static final int auditthrough=0x7f020011;
public static final int back_black_transparent=0x7f020012;
public static final int back_down=0x7f020013;
public static final int back_up=0x7f020014;
public static final int background_tab=0x7f020015;
public static final int balance_money=0x7f020016;
public static final int bannerblack=0x7f020017;
public static final int bannerwhite=0x7f020018;
public static final int bar_down=0x7f020019;
public static final int bar_up=0x7f02001a;
 public static final int barcolor=0x7f02001b;
public static final int battery_10=0x7f02001c;
public static final int battery_100=0x7f02001d;
public static final int battery_20=0x7f02001e;
public static final int battery_50=0x7f02001f;
public static final int battery_80=0x7f020020;
public static final int battery_charging=0x7f020021;
public static final int battery_full=0x7f020022;
public static final int below_back_img=0x7f020023;
public static final int below_class_img=0x7f020024;
public static final int below_download_img=0x7f020025;
public static final int below_questions_img=0x7f020026;
public static final int below_sgin_img=0x7f020027;
public static final int below_study_img=0x7f020028;
public static final int bg=0x7f020029;
 public static final int bg_border=0x7f02002a;
public static final int bg_fenge=0x7f02002b;
public static final int bg_transparent=0x7f02002c;
public static final int bottombackground=0x7f02002d;
public static final int browser_dilan_back_down=0x7f02002e;
public static final int browser_dilan_back_up=0x7f02002f;
public static final int browser_dilan_fush_down=0x7f020030;
public static final int browser_dilan_fush_up=0x7f020031;
public static final int browser_dilan_go_down=0x7f020032;
public static final int browser_dilan_go_up=0x7f020033;
public static final int bt_nobgd=0x7f020034;
public static final int buffer_bg=0x7f020035;
      }

}
