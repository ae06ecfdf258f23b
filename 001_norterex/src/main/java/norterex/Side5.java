package norterex;

// Which target a commit leads to; BASE means both.
enum Side5 {
    LOCAL,
    REMOTE,
    BASE
}
