/*
 * Spring Data JPA repository for LogType rows keyed by Integer, bundling shared constants for
 * levels, categories and defaults with lookups by category, level, filter, unit type and
 * federation.
 */
package com.allemex.tsm.repository;

import com.allemex.tsm.domain.LogType;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface LogTypeRepository extends JpaRepository<LogType, Integer> {

    /**
     * LEVEL_ANY and CATAGORY_ANY both take this value -1, placed outside the other listed level
     * values.
     */
    public static final int ANY_VALUE = -1;
    public static final int LEVEL_ANY = ANY_VALUE;
    public static final int LEVEL_AUDIT = 3;
    public static final int LEVEL_SYS_LOG = 0;
    public static final int LEVEL_CUS_LOG = 1;
    public static final int CATAGORY_ANY = ANY_VALUE;
    /**
     * Evaluates to 10001.
     */
    public static final int MIN_CUSTOM_VALUE = 10000 + 1;
	public static final int DEFAULT_PRIORITY = 5;
	public static final int DEFAULT_SOURCE_TYPE = 0;
	public static final int DEFAULT_UNIT_TYPE = 0;
	/**
	 * The defaults from here to DEFAULT_IS_USED_IN_RULES give fixed starting values for a log
	 * type's fields.
	 */
	public static final String DEFAULT_DESCRIPTION = "";
	public static final String DEFAULT_COLOR = "White";
	public static final int DEFALUT_IS_DISPLAY = 1;
	public static final int DEFAULT_IS_USED_IN_RULES = 1;

	/**
	 * Integer forms of the federation flag; findByFederated itself takes a boolean.
	 */
	public static final int FEDERATED = 1;
	public static final int NONE_FEDERATED = 0;
	
    /**
     * The row with the highest id, or null when the table is empty.
     */
    public LogType findTopByOrderByIdDesc();

    /**
     * Returns one matching row even when several share the unit type, or null if none do.
     */
    public LogType findTopByUnitType(int unitType);

    public List<LogType> findByCategory(int category);

    public List<LogType> findByLevel(int level);

    public List<LogType> findByFilter(int filter);

    /**
     * Matches any row whose filter equals one of the array's values.
     */
    public List<LogType> findByFilterIn(int[] filters);
    
    public List<LogType> findByFederated(boolean federated);

    /**
     * Returns only the ids, not whole LogType rows.
     */
    @Query("SELECT type.id FROM LogType type WHERE type.relatedWithLocation = :isLocationType")
    public List<Integer> findByRelatedWithLocation(@Param("isLocationType") boolean isLocationType);
}
