package norterex;

public enum MachineIdError {

    // no machine id was found while running under WSL
    noMachineIdWSLg,

    // no machine id was found
    noMachineId,

}
