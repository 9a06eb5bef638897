package neves.project.taiwanmahjongdemo;

/**
 * A group of up to four pieces (a kong has four), held as 1-based piece ids in the order added.
 */
public class MahjongGroup {
	public int[] m_piece = new int[4];
	public int m_pieceCount = 0;
	/**
	 * 0 for an untyped pair, else one of MahjongHand.GROUP_TYPE_*.
	 */
	public int m_type = 0;
	public boolean m_public = false;
	public boolean m_winGroup = false;

	public void reset() {
		for (int i = 0; i < m_piece.length; i++) {
			m_piece[i] = 0;
		}
		m_pieceCount = 0;
		m_type = 0;
		m_public = false;
		m_winGroup = false;
	}

	/**
	 * Piece 0 means no piece and is skipped, as is any piece past the fourth.
	 */
	public void addPiece(int piece) {
		if (piece == 0 || m_pieceCount >= m_piece.length) {
			return;
		}
		m_piece[m_pieceCount] = piece;
		m_pieceCount++;
	}

	public void copy(MahjongGroup grp) {
		m_type = grp.m_type;
		m_pieceCount = grp.m_pieceCount;
		for (int i = 0; i < m_piece.length; i++) {
			m_piece[i] = grp.m_piece[i];
		}
	}
}
