package norterex;

enum TriState2 {
    FALSE("false"), TRUE("true"), INACCESSIBLE("inaccessible");

    private final String text;

    TriState2(String text) {
        this.text = text;
    }

    public String toString() {
        return text;
    }
}
