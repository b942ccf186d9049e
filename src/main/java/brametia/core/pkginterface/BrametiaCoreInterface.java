/*
 * Empty entry point; running this main does nothing at all.
 */
package brametia.core.pkginterface;

public class BrametiaCoreInterface {

    public static void main(String[] args) {
    }
}
