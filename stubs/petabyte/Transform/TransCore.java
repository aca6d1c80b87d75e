/*
 * 대체물 (stand-in): 외부 좌표 변환 라이브러리 petabyte.Transform 을 구할 수 없어 대신하는 작은 클래스.
 * A stand-in for the outside coordinate library, with only what RouteTestCSV1 calls; proj4j does the work.
 */
package petabyte.Transform;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

public class TransCore {
	/** KATECH (TM128) : Bessel 타원체, WGS84 와의 이동량 포함 */
	static final String KATECH = "+proj=tmerc +lat_0=38 +lon_0=128 +k=0.9999 +x_0=400000 +y_0=600000"
			+ " +ellps=bessel +towgs84=-146.43,507.89,681.46 +units=m +no_defs";

	static final CoordinateTransform WGS84_TO_KATECH;

	static {
		CRSFactory crs = new CRSFactory();
		CoordinateReferenceSystem wgs84 = crs.createFromParameters("WGS84", "+proj=longlat +datum=WGS84 +no_defs");
		CoordinateReferenceSystem katech = crs.createFromParameters("KATECH", KATECH);
		WGS84_TO_KATECH = new CoordinateTransformFactory().createTransform(wgs84, katech);
	}

	/**
	 * WGS84 경위도를 KATECH 좌표로 변환해서 out 에 담는다 (x 는 xlon, y 는 ylat).
	 */
	public static void WGS84_to_KATECH(double lon, double lat, Coord out) {
		ProjCoordinate dst = new ProjCoordinate();
		WGS84_TO_KATECH.transform(new ProjCoordinate(lon, lat), dst);
		out.xlon = dst.x;
		out.ylat = dst.y;
	}
}
