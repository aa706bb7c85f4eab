// Stand-in for Parse's ParseACL: who may read and write an object; the in-memory store serves the one process and checks no access.
package com.parse

class ParseACL
