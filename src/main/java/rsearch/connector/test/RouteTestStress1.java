/*
 * Load test that starts 100 threads, each sending 1000 route requests with the same start and goal
 * to a local server, 100,000 requests in all. main returns right after starting them, and the
 * process keeps running while the threads work.
 */
package rsearch.connector.test;

import java.io.IOException;

import rsearch.connector.RouteClient;
import rsearch.connector.RouteParameters;
import rsearch.connector.RouteResult;

/**
 * 여러 쓰레드에서 길찾기 요청을 반복하는 테스트프로그램
 * 
 */
public class RouteTestStress1 implements Runnable {

	public static void main(String[] args) throws IOException {
		Thread[] t = new Thread[100];
		int i;
		
		// 쓰레드 생성
		for(i=0; i<t.length; i++) {
			t[i] = new Thread(new RouteTestStress1());
		}

		// 쓰레드 시작
		for(i=0; i<t.length; i++) {
			t[i].start();
		}
	}
	
	/**
	 * 경로계산해서 거리 구하기.
	 * 
	 * @throws IOException
	 */
	private static void requestRoute(int cnt) throws IOException {
		RouteParameters param = new RouteParameters();

		// 강제적 옵션지정
		param.setRouteMode(RouteParameters.ROUTE_OPTIMUM_SPEED);

		// 출발지와 목적지 직접지정
		param.setStart(309907, 552083);
		
		param.setGoal(498496, 287294);

		// 결과받기
		RouteClient client = new RouteClient();
		client.setServer("localhost", 5099);
		RouteResult result = client.routeCalc(param);
		
		if (result == null) {
			// 실패인 경우
			System.out.println("["+cnt+"] "+"탐색실패");
			return;
		}
		// cnt is the per-thread request number from 1 to 1000, so each label appears once from
		// every thread.
		System.out.println("["+cnt+"] "+"전체거리: "+result.totalDistance+", 탐색구간수: "+result.sections.length);
	}

	@Override
	public void run() {
		// 테스트함수
		for(int i=0; i<1000; i++) {
			// A failed request is printed, and the thread moves on to the next one.
			try {
				requestRoute(i+1);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
