package com.session.core.interfaces;

import com.session.core.api.SimpleRequestDynamic;

/**
 * The company's staff and roles.
 */
public interface ICompanyApi {
    SimpleRequestDynamic getGetStaff();

    /**
     * One employee (arg: employee id).
     */
    SimpleRequestDynamic getGetEmployee();

    SimpleRequestDynamic getRoles();

    /**
     * Checks whether a phone can be added as staff (args: country id, phone).
     */
    SimpleRequestDynamic getPostCheckStaffAdd();

    SimpleRequestDynamic getPostStaffAdd();

    SimpleRequestDynamic getPutStaff();

    /**
     * Removes an employee (arg: employee id).
     */
    SimpleRequestDynamic getDeleteStaff();
}
