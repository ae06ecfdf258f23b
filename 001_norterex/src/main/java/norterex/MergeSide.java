package norterex;

// Which target a commit leads to; BASE means both.
enum MergeSide {
    LOCAL,
    REMOTE,
    BASE
}
