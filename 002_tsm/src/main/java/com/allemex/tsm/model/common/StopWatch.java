package com.allemex.tsm.model.common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 코드 수행 시간을 재서 통계를 내 주는 class
 * 
 */
public class StopWatch {
	private static final Logger logger = LoggerFactory.getLogger( "Utility.StopWatch" );
	/**
	 * Shared counter used to name instances from the no-argument constructor. The first is
	 * "#0001", and from 10000 on the name widens to five digits.
	 */
	private static int timerNo = 1;
	private static final int HISTORY_INITIAL_SIZE = 256;
	private static final double HISTORY_INCREMENT_RATIO = 16.0;
	private static final int HISTOGRAM_SEGMENT_NUM = 10;
	private String name;
	private boolean ignoreFirstSample;
	private long[] history;
	private int index;
	private long startTime;

	/**
	 * Created at class load, so the shared instance's first start time is class initialisation.
	 * Its first sample is excluded from statistics.
	 */
	private static StopWatch globalStopwatch = new StopWatch( "GLOBAL", true );

	/**
	 * stopwatch 시간 재기를 시작함.
	 */
	public StopWatch() {
		this( String.format( "#%04d", timerNo++ ), true );
	}

	/**
	 * stopwatch 시간 재기를 시작함.
	 */
	public StopWatch( String name ) {
		this( name, true );
	}

	/**
	 * stopwatch 시간 재기를 시작함.
	 * @param name 기록을 표시할 때의 이름
	 */
	public StopWatch( String name, boolean ignoreFirstSample ) {
		this.name = name;
		this.ignoreFirstSample = ignoreFirstSample;
		history = new long[HISTORY_INITIAL_SIZE];
		index = 0;
		startTime = System.nanoTime();
	}

	/**
	 * stopwatch 시간 재기를 시작함.
	 * 기록된 history는 그대로 유지됨.
	 */
	public void start() {
		startTime = System.nanoTime();
	}

	/**
	 * stopwatch 시간 재기를 멈춤.
	 * 멈추면 디버깅 로그에 시간이 바로 기록됨.
	 * @return 기록한 시간 ms 단위. logging도 ms 단위로 수행됨.
	 */
	public long stop() {
		long elapsed = System.nanoTime() - startTime;
		logger.debug( "StopWatch {}: {} ms elapsed", name, elapsed / 1e6 );

		// Grows by 16 times when full: 256, then 4096, then 65536 entries. Existing samples are
		// copied over.
		if ( history.length <= index ) {
			long[] newHistory = new long[(int)( history.length * HISTORY_INCREMENT_RATIO )];
			System.arraycopy( history, 0, newHistory, 0, history.length );
			history = newHistory;
		}

		history[index++] = elapsed;
		// History keeps nanoseconds, but the return value is whole milliseconds, truncated:
		// 2,500,000 ns returns 2.
		return elapsed / 1000000;
	}

	/**
	 * 측정된 timeline을 reset함.
	 */
	public void reset() {
		// Only rewinds the index. Old samples stay in the array until overwritten.
		index = 0;
	}

	/**
	 * 측정된 timeline의 통계를 보여줌.
	 */
	public void statistics() {
		statistics( true );
	}
	
	public long[] getHistory() {
		long[] forHistory = new long[index];
		int i = 0;
		// Stops at the first zero sample, leaving the rest of the result as 0. The first sample is
		// included here even when ignoreFirstSample is set.
		while ( i < index && history[i] != 0 ) {
			forHistory[i] = history[i] / 1000000;
			i++;
		}
		return forHistory;
	}

	/**
	 * 측정된 timeline의 통계를 보여줌.
	 * @param histogram 통계에 히스토그램을 포함시킬지 결정.
	 */
	public void statistics( boolean histogram ) {
		if ( index == 0 ) {
			logger.info( "StopWatch {} statistics: no samples", name );
			return;
		}

		// With ignoreFirstSample, the sample at index 0 is never counted, so one sample gives no
		// statistics.
		if ( ignoreFirstSample && index == 1 ) {
			logger.info( "StopWatch {} statistics: no samples (ignore the first sample)", name );
			return;
		}

		int start = ignoreFirstSample ? 1 : 0;
		int n = ignoreFirstSample ? index - 1 : index;
		long total = 0;
		double powerTotal = 0;
		long max = 0;
		long min = Long.MAX_VALUE;
		for ( int i = start; i < start + n; i++ ) {
			long sample = history[i];
			if ( max < sample ) max = sample;
			if ( min > sample ) min = sample;
			total += sample;
			powerTotal += (double)sample * sample;
		}

		long mean = total / n;
		// Population deviation sqrt(E[x²] − mean²) with the mean truncated to whole ns. For samples 2 and 4 ns:
		// 20/2 = 10, mean 3, 10 − 9 = 1, stdev 1.
		long stdev = (long)( Math.pow( Math.max( 0.0, powerTotal / n - (double)mean * mean ), 0.5 ) );
		if ( ignoreFirstSample )
			logger.info( "StopWatch {}: statistics: {} samples (ignore first sample)", name, n );
		else
			logger.info( "StopWatch {}: statistics: {} samples", name, n );

		logger.info( "    mean: {} ms, stdev: {} ms", mean / 1e6, stdev / 1e6 );
		logger.info( "    max: {} ms, min: {} ms", max / 1e6, min / 1e6 );

		if ( histogram ) {
			int[] segments = new int[HISTOGRAM_SEGMENT_NUM];
			// max+1 keeps the largest sample in the last bucket. With min 0 and max 99, gap is 10
			// and 99/10 gives index 9, not 10. Equal samples give gap 0.1 and all fall in bucket
			// 0.
			double gap = ( max + 1 - min ) / ( (double)HISTOGRAM_SEGMENT_NUM );
			for ( int i = start; i < start + n; i++ ) {
				segments[(int)( ( history[i] - min ) / gap )]++;
			}

			// Prints buckets from highest to lowest. Each label is max minus half a gap, then
			// steps down one gap per bucket.
			double arrow = max;
			for ( int i = HISTOGRAM_SEGMENT_NUM - 1; i >= 0; i-- ) {
				logger.info( "    {} ms: {} %", String.format( "%7.2f", ( arrow - gap / 2 ) / 1e6 ), String.format( "%5.2f", segments[i] * 100 / (double)n ) );
				arrow -= gap;
			}
		}
	}

	/**
	 * stopwatch 시간 재기를 시작함.
	 * 기록된 history는 그대로 유지됨.
	 */
	public static void Start() {
		// The static Start/Stop/Reset/Statistics methods all act on the one shared GLOBAL
		// instance.
		globalStopwatch.start();
	}

	/**
	 * stopwatch 시간 재기를 멈춤.
	 * 멈추면 디버깅 로그에 시간이 바로 기록됨.
	 */
	public static void Stop() {
		globalStopwatch.stop();
	}
	/**
	 * The print argument is ignored, so this behaves exactly like Stop().
	 */
	public static void Stop( boolean print ) {
		globalStopwatch.stop();
	}

	/**
	 * 측정된 timeline을 reset함.
	 */
	public static void Reset() {
		globalStopwatch.reset();
	}

	/**
	 * 측정된 timeline의 통계를 보여줌.
	 */
	public static void Statistics() {
		globalStopwatch.statistics();
	}

	/**
	 * 측정된 timeline의 통계를 보여줌.
	 * @param histogram 통계에 히스토그램을 포함시킬지 결정.
	 */
	public static void Statistics( boolean histogram ) {
		globalStopwatch.statistics( histogram );
	}
}
