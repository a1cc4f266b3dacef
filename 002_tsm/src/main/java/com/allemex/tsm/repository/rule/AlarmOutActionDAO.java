package com.allemex.tsm.repository.rule;

import com.allemex.tsm.model.rule.AlarmOutAction;

import java.sql.SQLException;
import java.util.List;

/**
 * Each row links one event action id to an alarm-out id and its on_off value. getAll fills the
 * list passed in instead of returning one.
 */
public interface AlarmOutActionDAO {
    public final static String TABLE_NAME = "ssm_action_alarmout";
    public final static String WORKFLOW_ID = "event_action_id";
    public final static String ALARMOUT_ID = "alarmout_id";
    public final static String ACTION_ALARMOUT = "on_off";

    /**
     * Bind order is event_action_id, alarmout_id, on_off.
     */
    static final String SQL_INSERT =
            "INSERT INTO ssm_action_alarmout(event_action_id, alarmout_id, on_off) VALUES (?,?,?)";

    static final String SQL_SELECT_ALL = "SELECT * FROM ssm_action_alarmout WHERE event_action_id = ?";

    /**
     * This removes every alarm-out row of one event action.
     */
    static final String SQL_DELETE_BY_WORKITEM = "DELETE FROM ssm_action_alarmout WHERE event_action_id = ?";



    /**
     * 부울형(Boolean) 액션 정보를 가져온다.
     *
     * @param workItemId 이벤트대응 ID
     * @param action     AlarmOutAction 리스트
     * @exception SQLException SQL 예외
     */
    public void getAll(long workItemId, List<AlarmOutAction> action) throws SQLException;

    /**
     * 부울형(Boolean) 액션 정보를 가져온다.
     *
     * @param id AlarmOutAction id
     * @return action     AlarmOutAction
     */
    public AlarmOutAction get(long id);

    /**
     * 이벤트대응 ID별 알람아웃 액션 정보를 삭제
     *
     * @param workItemId 이벤트대응 ID
     * @return 삭제된 row 수
     * @exception SQLException SQL 예외
     */
    public long delete(long workItemId) throws SQLException;

    /**
     * 부울형(Boolean) 액션 정보를 삽입 한다.
     *
     * @param action AlarmOutAction 정보
     * @return 삽입된 row 수
     * @exception SQLException SQL 예외
     */
    public long insert(AlarmOutAction action) throws SQLException;
}
