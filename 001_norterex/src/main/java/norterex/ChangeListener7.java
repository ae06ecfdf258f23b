package norterex;

public interface ChangeListener7 {
	void onChange(int insertions, int deletions, int modifications);
}
