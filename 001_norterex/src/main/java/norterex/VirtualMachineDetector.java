/*
 * Detects whether the process runs in a virtual machine and which kind. detect reads a
 * manufacturer, product name and BIOS version from the current OS, classifies the first two
 * against fixed vendor tables, and keeps the results in an immutable instance. The Windows
 * registry, the Linux DMI files under sysfs or the macOS IOKit device tree supply the strings.
 * Most read failures become placeholder texts such as "<missing>" or "<exception>", and these
 * never match a table, so they classify as none. Platform checks for WSL and the sandbox volume
 * run before any hardware matching.
 */
package norterex;

import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.platform.mac.IOKit.IORegistryEntry;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.Win32Exception;
import com.sun.jna.platform.win32.WinReg;
import com.sun.jna.platform.win32.WinReg.HKEY;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VirtualMachineDetector {
  private static final Logger2 logger = Log.getLogger("sc.vmType");

  private final @NotNull HardwareInfo hardware;
  private final @NotNull VirtualizationType vendor;
  private final @NotNull DetectionConfidence confidence;

  private VirtualMachineDetector(@NotNull HardwareInfo hardware, @NotNull VirtualizationType vendor, @NotNull DetectionConfidence confidence) {
    this.hardware = hardware;
    this.vendor = vendor;
    this.confidence = confidence;
  }

  public @NotNull String getManufacturer() {
    return hardware.manufacturer;
  }

  public @NotNull String getProductName() {
    return hardware.productName;
  }

  public @NotNull String getBiosVersion() {
    return hardware.biosVersion;
  }

  public @NotNull VirtualizationType getVendor() {
    return vendor;
  }

  public @NotNull DetectionConfidence getConfidence() {
    return confidence;
  }

  /**
   * Each call rereads the hardware and rechecks the platform; nothing is cached.
   */
  public static @NotNull VirtualMachineDetector detect() {
    HardwareInfo hardwareInfo = readHardwareInfo();
    Pair<VirtualizationType, DetectionConfidence> classification = classifyHardware(hardwareInfo);
    return new VirtualMachineDetector(hardwareInfo, classification.first, classification.second);
  }

  private static @NotNull Pair<VirtualizationType, DetectionConfidence> classifyHardware(@NotNull HardwareInfo hardware) {
    // WSL is detected by the platform, Windows Sandbox by the volume of the Windows directory;
    // neither is identified by its hardware values.
    if (Platform2.isWsl()) return new Pair<>(VirtualizationType.wsl, DetectionConfidence.regular);
    if (Platform2.isWindows() && isWindowsSandbox()) return new Pair<>(VirtualizationType.windowsSandbox, DetectionConfidence.regular);

    String manufacturer = hardware.manufacturer;
    String productName = hardware.productName;

    var manufacturerMatch = vendorToType(manufacturer);
    var nameMatch = productToType(productName);

    // When both match, agreement gives regular, and disagreement keeps the manufacturer's type
    // with conflicting; e.g. manufacturer mapping to type A and product name to type B returns (A,
    // conflicting).
    if (manufacturerMatch != null && nameMatch != null) {
      if (manufacturerMatch != nameMatch)
        return new Pair<>(manufacturerMatch, DetectionConfidence.conflicting);
      else return new Pair<>(manufacturerMatch, DetectionConfidence.regular);
    }
    else if (manufacturerMatch != null) {
      return new Pair<>(manufacturerMatch, DetectionConfidence.manufacturer);
    }
    else if (nameMatch != null) {
      return new Pair<>(nameMatch, DetectionConfidence.name);
    }
    else {
      // No match from either table, including for placeholder strings, means no virtualization.
      return new Pair<>(VirtualizationType.none, DetectionConfidence.regular);
    }
  }

  private static boolean isWindowsSandbox() {
    var volume = NativeEnvironment.getWindowsVolumeName();
    // The volume name must equal one of the two fixed names exactly. A null from a failed lookup
    // counts as not matching.
    var signatures = Set.of("\\\\?\\Volume{26bd1136-55fe-4fe0-b00b-ed93ab0a1270}\\", "\\\\?\\Volume{53ebea8c-a069-4a67-b3e0-ad94e7e433ee}\\");
    return volume != null && signatures.contains(volume);
  }

  private static @NotNull HardwareInfo readHardwareInfo() {
    if (Platform.isWindows()) {
      return readWindowsHardwareInfo();
    }
    else if (Platform.isLinux()) {
      return readLinuxHardwareInfo();
    }
    else if (Platform.isMac()) {
      return readMacHardwareInfo();
    }
    else {
      // Other platforms get placeholders, which classify as none unless a platform check matches
      // first.
      return new HardwareInfo("<missing>", "<missing>", "<missing>");
    }
  }

  /**
   * The manufacturer must match exactly, case included; extra or different text gives null.
   */
  private static @Nullable VirtualizationType vendorToType(@NotNull String vendor) {
    return switch (vendor) {
      case "VMware, Inc." -> VirtualizationType.vmware;
      case "Parallels Software International Inc." -> VirtualizationType.parallels;
      case "innotek GmbH" -> VirtualizationType.virtualBox;
      case "Microsoft Corporation" -> VirtualizationType.windowsHyperV;
      default -> null;
    };
  }

  private static @Nullable VirtualizationType productToType(@NotNull String name) {
    if (name.equals("VirtualBox")) {
      return VirtualizationType.virtualBox;
    }
    else if (name.startsWith("VMWare")) {
      return VirtualizationType.vmware;
    }
    else if (name.equals("Parallels Virtual Platform")) {
      return VirtualizationType.parallels;
    }
    else if (name.equals("Virtual Machine")) {
      return VirtualizationType.windowsHyperV;
    }
    else {
      return null;
    }
  }

  private static HardwareInfo readWindowsHardwareInfo() {
    String biosVersion = readRegistryString(WinReg.HKEY_LOCAL_MACHINE, "SYSTEM\\CurrentControlSet\\Control\\SystemInformation", "BIOSVersion");
    String manufacturer = readRegistryString(WinReg.HKEY_LOCAL_MACHINE, "SYSTEM\\CurrentControlSet\\Control\\SystemInformation", "SystemManufacturer");
    String productName = readRegistryString(WinReg.HKEY_LOCAL_MACHINE, "SYSTEM\\CurrentControlSet\\Control\\SystemInformation", "SystemProductName");
    return new HardwareInfo(biosVersion, manufacturer, productName);
  }

  private static HardwareInfo readLinuxHardwareInfo() {
    String biosVersion = readFileTrimmed("/sys/devices/virtual/dmi/id/bios_version");
    // The manufacturer string comes from the BIOS vendor file and the product name from the board
    // name file.
    String manufacturer = readFileTrimmed("/sys/devices/virtual/dmi/id/bios_vendor");
    String productName = readFileTrimmed("/sys/devices/virtual/dmi/id/board_name");
    return new HardwareInfo(biosVersion, manufacturer, productName);
  }

  private static HardwareInfo readMacHardwareInfo() {
    try {
      // "?" remains for any value whose device tree path lookup returns null, since that entry is
      // then skipped.
      String biosVersion = "?", manufacturer = "?", productName = "?";

      IoKitLibrary ioKit = Native.load("IOKit", IoKitLibrary.class);
      IORegistryEntry tree = ioKit.IORegistryEntryFromPath(0, "IODeviceTree:/");
      if (tree != null) {
        manufacturer = readEntryProperty(tree, "manufacturer");
        productName = readEntryProperty(tree, "product-name");
        // Each entry is released once its properties have been read.
        tree.release();
      }

      IORegistryEntry rom = ioKit.IORegistryEntryFromPath(0, "IODeviceTree:/rom");
      if (rom != null) {
        biosVersion = readEntryProperty(rom, "version");
        rom.release();
      }

      return new HardwareInfo(biosVersion, manufacturer, productName);
    }
    catch (Throwable t) {
      logger.error(t.getMessage(), t);
      return new HardwareInfo("<exception>", "<exception>", "<exception>");
    }
  }

  private static String readEntryProperty(IORegistryEntry tree, String property) {
    try {
      byte[] rawValue = tree.getByteArrayProperty(property);
      if (rawValue == null) return "<missing>";
      if (rawValue.length == 0) return "";

      int stringLength = rawValue.length;
      // One trailing NUL byte is dropped: the bytes of abc followed by 0 give length 3 and "abc",
      // while a value without a trailing 0 is used whole.
      if (rawValue[rawValue.length - 1] == 0) {
        stringLength -= 1;
      }
      return new String(rawValue, 0, stringLength, StandardCharsets.UTF_8);
    }
    catch (ClassCastException e) {
      // A property that can't be read as bytes is reported as "<bad_format>" instead of failing
      // the detection.
      return "<bad_format>";
    }
    catch (Throwable t) {
      logger.error(t.getMessage(), t);
      return "<exception>";
    }
  }

  private static String readRegistryString(HKEY key, String subKey, String option) {
    try {
      // Only a Win32Exception, such as an absent value, becomes "<missing>"; other runtime
      // exceptions reach the caller.
      return Advapi32Util.registryGetStringValue(key, subKey, option);
    }
    catch (Win32Exception e) {
      return "<missing>";
    }
  }

  private static String readFileTrimmed(String path) {
    try {
      // Trimming drops surrounding whitespace such as a line break ending the file's text; an
      // unreadable or absent file gives "<missing>".
      return Files.readString(Paths.get(path), StandardCharsets.UTF_8).trim();
    }
    catch (IOException e) {
      return "<missing>";
    }
  }
}
