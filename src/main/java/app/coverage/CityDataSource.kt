package app.coverage

/** The cities that the search field's adapter filters; filled when the city list is loaded. */
class CityDataSource(val values: ArrayList<Any>)
