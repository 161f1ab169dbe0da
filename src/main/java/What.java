/**
 * Prints a fixed two-line build identification string, each line starting with the @(#) marker, to
 * standard output.
 */
public class What {

    public static void main(String[] args) {
        System.out.println("@(#)/repo/catg2ci/ws/CAT_4/oam/erbs/node/lm/crbsGoamLmU/build crbsGoamLm jvm ${view}\n@(#)CXC2010142/1 R84M01 2021-07-19 13:31:18 CEST 00000000-00000000-0000\n");
    }
}
