package brametia.ui;

public class BrametiaUi {

    public static void main(String[] args) {
    }

}
