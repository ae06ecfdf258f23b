/*
 * Enumerates UI component kinds, each tied to a fixed three-character code that getCode returns;
 * the code is a separate string argument, so renaming a constant leaves its code unchanged.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * 3 char code to identify component type.
 */
public enum ComponentKind {

  button("btn"),
  cardLabel("cdl"),
  category("ctg"),
  checkbox("chk"),
  combobox("cmb"),
  dialog("dlg"),
  dialogHeadline("hdl"),
  dialogFutherInformation("fur"),
  dialogInfo("inf"),
  dialogError("err"),
  dialogWarning("wrn"),
  editor("edt"),
  hint("hnt"),
  inlineHelpPanel("ihp"),
  label("lbl"),
  menu("mnu"),
  menuItem("mni"),
  notificationLink("ntl"),
  notificationMessage("ntm"),
  notificationTitle("ntt"),
  popup("pop"),
  radioButton("rbt"),
  tab("tab"),
  tableColumn("col"),
  tooltip("ttp"),
  toolBar("tbr"),
  toolBarTip("tbt"),
  window("wnd"),
  windowTitle("tle");

  /**
   * Package-private, so code in the package can read it directly as well as through getCode.
   */
  final String code;

  ComponentKind(String code) {
    this.code = code;
  }

  @NotNull
  public String getCode() {
    return code;
  }
}
