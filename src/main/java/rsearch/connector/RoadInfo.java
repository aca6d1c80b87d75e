package rsearch.connector;

/**
 * 특정 좌표 기준 반경으로부터 얻어낸 도로 정보 
 */
public class RoadInfo {

	/** 도로 아이디 */
	public int id;

	/** 차선 수 */
	public int lane;

	/** 속도 제한  */
	public int speedLimit;

	/** 기능 분류 */
	public int roadCate;

	/** 도로 분류 */
	public int linkCate;

	/** 거리 */
	public int distance;

	/**
	 * One-line form of all six fields, suited to debug output.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("RoadInfo [id=").append(id).append(", lane=").append(lane).append(", speedLimit=").append(speedLimit)
				.append(", roadCate=").append(roadCate).append(", linkCate=").append(linkCate).append(", distance=")
				.append(distance).append("]");
		return sb.toString();
	}

}
