package com.allemex.tsm.repository.rule;

import com.allemex.tsm.model.rule.ConsoleAction;

import java.util.List;

/**
 * getAll fills the list passed in. insert and delete return a long count.
 */
public interface ConsoleActionDAO {
    /**
     * 이벤트대응 ID별 대시보드 액션 정보를 가져온다.
     *
     * @param workItemId 이벤트대응 ID
     * @param da           대시보드 액션 리스트
     */
    void getAll(long workItemId, List<ConsoleAction> da);
    /**
     * 대시보드(Console) 액션 정보를 삽입한다.
     *
     * @param da 대시보드(Console) 액션 정보
     */
    long insert(ConsoleAction da);

    /**
     * 이벤트대응 ID별 대시보드 액션 정보를 삭제한다.
     *
     * @param workItemId 이벤트대응 ID
     */
    long delete(long workItemId);
}
