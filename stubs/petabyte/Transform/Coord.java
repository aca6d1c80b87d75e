/*
 * 대체물 (stand-in): 외부 좌표 변환 라이브러리 petabyte.Transform 을 구할 수 없어 대신하는 작은 클래스.
 * A stand-in for the outside coordinate library, with only what RouteTestCSV1 calls.
 */
package petabyte.Transform;

/**
 * 변환 결과 좌표 : xlon 은 x(경도), ylat 은 y(위도)
 */
public class Coord {
	public double xlon = 0;
	public double ylat = 0;
}
