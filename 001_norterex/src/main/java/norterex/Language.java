/*
 * Lists the languages the highlighter can be set to, each with a label for display; None stands
 * for no language.
 */
package norterex;

public enum Language {
    None("<none>"),
    Basic("Basic"),
    Clojure("Clojure"),
    CMake("CMake"),
    Cmd("Cmd"),
    CPP("C(++)"),
    Crystal("Crystal"),
    Csharp("C#"),
    CSS("CSS"),
    Dart("Dart"),
    Erb("Embedded Ruby Template"),
    Forth("Forth"),
    Gettext("Gettext"),
    GitConfig("Git Config"),
    Go("Go"),
    Groovy("Groovy"),
    HTML("HTML"),
    InnoSetup("InnoSetup"),
    Java("Java"),
    JavaScript("JavaScript/TypeScript"),
    JSON("JSON"),
    Kotlin("Kotlin"),
    Lua("Lua/Nelua"),
    MarkDown("Markdown"),
    Mumps("Mumps"),
    Nim("Nim"),
    Nix("Nix"),
    ObjC("Objective-C"),
    Odin("Odin"),
    Pascal("Pascal/Delphi"),
    Perl("Perl"),
    PHP("PHP"),
    PowerShell("Powershell"),
    Properties("Properties"),
    Python("Python"),
    Ruby("Ruby"),
    Rust("Rust"),
    Scala("Scala"),
    ShellScript("Shell Script"),
    SQL("SQL"),
    Swift("Swift"),
    TCL("TCL"),
    TOML("TOML"),
    V("V"),
    Verilog("Verilog"),
    VHDL("VHDL"),
    X86("ASM (x86)"),
    XML("XML"),
    YAML("Yaml"),
    Zig("Zig"),
    ANTLR("ANTLR4");

    /**
     * PatternRuleSerializer writes this label as the stored language value, so changing a label
     * changes what is saved for rules.
     */
    private final String label;

    /**
     * Several labels name more than one language, such as Lua/Nelua or JavaScript/TypeScript, so
     * one constant covers both.
     */
    Language(final String label) {
        this.label = label;
    }

    public String getLabel() { return label; }
}
